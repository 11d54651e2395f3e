/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.constraints.local;

import se.umu.cs.ds.causa.models.PhysicalMachine;
import se.umu.cs.ds.causa.models.VirtualMachine;

/**
 * The VM runs only on PMs that have the label.
 */
public final class PMLabelAffinityVirtualMachineConstraint extends LocalConstraint {
    private PMLabelAffinityVirtualMachineConstraint(final VirtualMachine.Id vmId,
	    final PhysicalMachine.Label label) {
	super(vmId, label);
    }

    public static PMLabelAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id vmId,
	    final PhysicalMachine.Label label) {
	return new PMLabelAffinityVirtualMachineConstraint(vmId, label);
    }
}
