/*
 * Stand-in for the Openize.HEIC for Java library
 * (openize.heic.decoder.PixelFormat), which Maven Central does not serve.
 */
package openize.heic.decoder;

public enum PixelFormat
{
	Argb32
}
