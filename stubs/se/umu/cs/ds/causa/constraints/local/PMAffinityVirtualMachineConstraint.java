/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.constraints.local;

import se.umu.cs.ds.causa.models.PhysicalMachine;
import se.umu.cs.ds.causa.models.VirtualMachine;

/**
 * The VM stays on the PM with that id.
 */
public final class PMAffinityVirtualMachineConstraint extends LocalConstraint {
    private PMAffinityVirtualMachineConstraint(final VirtualMachine.Id vmId,
	    final PhysicalMachine.Id pmId) {
	super(vmId, pmId);
    }

    public static PMAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id vmId,
	    final PhysicalMachine.Id pmId) {
	return new PMAffinityVirtualMachineConstraint(vmId, pmId);
    }
}
