/*
 * Stand-in for the host platform's IDataEntityProperty: a field, known by its name.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

  String getName();
}
