/*
 * Stand-in for the platform's ValidatePrefixArgs; the plug-ins here read nothing from it.
 */
package kd.bos.entity.plugin.args;

public class ValidatePrefixArgs {
}
