/*
 * Abstract subclass that only forwards a PointSelection to its superclass constructor.
 */
package h8;

import b.PointSelection;

public abstract class SelectionBase extends e_2
{
	public SelectionBase(PointSelection ps)
	{
		super(ps);
	}
}
