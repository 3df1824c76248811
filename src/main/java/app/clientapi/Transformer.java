/*
 * Declares one conversion from a Request into a v4.b_2 value.
 */
package app.clientapi;

public interface Transformer {
	v4.b_2 transform(Request request);
}
