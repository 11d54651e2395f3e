/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.constraints.global;

import se.umu.cs.ds.causa.constraints.local.LocalConstraint;
import se.umu.cs.ds.causa.constraints.local.PMCapacityLocalConstraint;
import se.umu.cs.ds.causa.models.PhysicalMachine;

/**
 * No PM runs VMs with more RAM than it has.
 */
public final class NoRAMOverCommitGlobalConstraint {
    public static final NoRAMOverCommitGlobalConstraint SINGLETON
	= new NoRAMOverCommitGlobalConstraint();

    private NoRAMOverCommitGlobalConstraint() {
    }

    public LocalConstraint[] deriveLocalConstraints(final PhysicalMachine[] pms) {
	return PMCapacityLocalConstraint.derive("RAM", pms, PhysicalMachine::getRAM);
    }
}
