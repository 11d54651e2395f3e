/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.constraints.local;

import se.umu.cs.ds.causa.models.VirtualMachine;

/**
 * The VM shares no PM with another VM that has the label.
 */
public final class VMLabelAntiAffinityVirtualMachineConstraint extends LocalConstraint {
    private VMLabelAntiAffinityVirtualMachineConstraint(final VirtualMachine.Id vmId,
	    final VirtualMachine.Label label) {
	super(vmId, label);
    }

    public static VMLabelAntiAffinityVirtualMachineConstraint getInstance(
	    final VirtualMachine.Id vmId, final VirtualMachine.Label label) {
	return new VMLabelAntiAffinityVirtualMachineConstraint(vmId, label);
    }
}
