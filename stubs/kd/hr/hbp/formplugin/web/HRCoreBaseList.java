/*
 * Stand-in for the host platform's HR core base list plug-in.
 */
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseList extends HRDataBaseList {
}
