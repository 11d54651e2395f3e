/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.constraints.local;

import se.umu.cs.ds.causa.constraints.Constraint;

/**
 * A constraint on single machines.
 */
public abstract class LocalConstraint extends Constraint {
    protected LocalConstraint(final Object... parts) {
	super(parts);
    }
}
