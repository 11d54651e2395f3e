/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.constraints;

import java.util.Arrays;

/**
 * A rule for the placement optimiser. It holds the values it was made from and shows them, after
 * its class name, in toString().
 */
public abstract class Constraint {
    private final Object[] parts;

    protected Constraint(final Object... parts) {
	this.parts = parts;
    }

    @Override
    public String toString() {
	return getClass().getSimpleName() + Arrays.toString(parts);
    }
}
