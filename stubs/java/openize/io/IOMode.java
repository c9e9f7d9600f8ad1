/*
 * Stand-in for the Openize.HEIC for Java library (openize.io.IOMode), which
 * Maven Central does not serve. Only the members that ImageObject calls.
 */
package openize.io;

public enum IOMode
{
	READ
}
