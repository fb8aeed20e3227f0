/*
 * Maps a vector of doubles to one double, and may throw.
 */
package SolriVia;

interface VectorFunction
{
	public abstract double evaluate( double[] v ) throws Exception;		
}
