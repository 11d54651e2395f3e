/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.constraints.local;

import java.util.function.ToIntFunction;

import se.umu.cs.ds.causa.models.PhysicalMachine;

/**
 * The VMs on one PM use together no more of a resource than the limit.
 */
public final class PMCapacityLocalConstraint extends LocalConstraint {
    private PMCapacityLocalConstraint(final String resource, final PhysicalMachine.Id pmId,
	    final int limit) {
	super(resource, pmId, limit);
    }

    /**
     * Gives one constraint per PM, with the limit that the function works out from that PM.
     */
    public static LocalConstraint[] derive(final String resource, final PhysicalMachine[] pms,
	    final ToIntFunction<PhysicalMachine> limit) {
	final LocalConstraint[] constraints = new LocalConstraint[pms.length];
	for (int i = 0; i < pms.length; ++i) {
	    constraints[i] = new PMCapacityLocalConstraint(resource, pms[i].getId(),
		limit.applyAsInt(pms[i]));
	}
	return constraints;
    }
}
