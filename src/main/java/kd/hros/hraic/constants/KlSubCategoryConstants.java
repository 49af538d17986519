/*
 * Constants of the knowledge subcategory form.
 */
package kd.hros.hraic.constants;

public interface KlSubCategoryConstants {
}
