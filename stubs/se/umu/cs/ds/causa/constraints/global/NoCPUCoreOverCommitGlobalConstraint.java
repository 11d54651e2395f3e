/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.constraints.global;

import se.umu.cs.ds.causa.constraints.local.LocalConstraint;
import se.umu.cs.ds.causa.constraints.local.PMCapacityLocalConstraint;
import se.umu.cs.ds.causa.models.PhysicalMachine;

/**
 * No PM runs VMs with more CPU cores than it has.
 */
public final class NoCPUCoreOverCommitGlobalConstraint {
    public static final NoCPUCoreOverCommitGlobalConstraint SINGLETON
	= new NoCPUCoreOverCommitGlobalConstraint();

    private NoCPUCoreOverCommitGlobalConstraint() {
    }

    public LocalConstraint[] deriveLocalConstraints(final PhysicalMachine[] pms) {
	return PMCapacityLocalConstraint.derive("CPU_CORES", pms, PhysicalMachine::getCPUs);
    }
}
