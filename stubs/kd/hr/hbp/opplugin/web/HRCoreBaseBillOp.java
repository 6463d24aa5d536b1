/*
 * Stand-in for the platform's HR bill operation plug-in base.
 */
package kd.hr.hbp.opplugin.web;

public class HRCoreBaseBillOp extends HRDataBaseOp {
}
