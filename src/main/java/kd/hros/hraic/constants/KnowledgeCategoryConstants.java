/*
 * Constants of the knowledge category form and tree list.
 */
package kd.hros.hraic.constants;

public interface KnowledgeCategoryConstants {
}
