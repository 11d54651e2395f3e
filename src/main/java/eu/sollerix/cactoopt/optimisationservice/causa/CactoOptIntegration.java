/*
 * Enriches a Causa DataCenter model with labels and placement constraints before optimisation.
 * updateLabelsAndConstraints runs three passes in order: physical machines get architecture,
 * local-storage and network-segment labels derived from their node name and network address;
 * virtual machines get labels implied by their job type; then a constraint list is built from
 * hardware capacity, the VM labels and each VM's current host. Because labels are passed at
 * construction, each pass rebuilds the affected machines and a new DataCenter. The constraint pass
 * reads labels that the earlier passes add, so the order matters. The public setLabel methods let
 * callers add a single VM label on their own.
 */
package eu.sollerix.cactoopt.optimisationservice.causa;

import java.util.ArrayList;
import java.util.Arrays;

import se.umu.cs.ds.causa.constraints.Constraint;
import se.umu.cs.ds.causa.constraints.global.NoCPUCoreOverCommitGlobalConstraint;
import se.umu.cs.ds.causa.constraints.global.NoRAMOverCommitGlobalConstraint;
import se.umu.cs.ds.causa.constraints.global.StorageReservationGlobalConstraint;
import se.umu.cs.ds.causa.constraints.local.LocalConstraint;
import se.umu.cs.ds.causa.constraints.local.PMAffinityVirtualMachineConstraint;
import se.umu.cs.ds.causa.constraints.local.PMLabelAffinityVirtualMachineConstraint;
import se.umu.cs.ds.causa.constraints.local.VMLabelAntiAffinityVirtualMachineConstraint;
import se.umu.cs.ds.causa.models.DataCenter;
import se.umu.cs.ds.causa.models.PhysicalMachine;
import se.umu.cs.ds.causa.models.VirtualMachine;

public class CactoOptIntegration {
    /**
     * Node names of the form computenode<N> carry a numeric index that getNodeIndex extracts and
     * getPMArchitectureLabels maps to hardware labels.
     */
    public final static String PREFIX_ULM_COMPUTENODENAMES = "computenode";
    /**
     * Network addresses beginning with this string are put in segment B; every other address goes
     * to segment A.
     */
    public final static String PREFIX_FLEX_NETWORKSEGMENT = "10.15";
    public final static PhysicalMachine.Label PMLABEL_HAS_LOCAL_STORAGE
        = new PhysicalMachine.Label("HAS_LOCAL_STORAGE");
    public final static PhysicalMachine.Label PMLABEL_ARCHITECTURE_HASWELL
        = new PhysicalMachine.Label("ARCHITECTURE_HASWELL");
    public final static PhysicalMachine.Label PMLABEL_ARCHITECTURE_AMD
        = new PhysicalMachine.Label("ARCHITECTURE_AMD");
    public final static PhysicalMachine.Label PMLABEL_ARCHITECTURE_SANDYBRIDGE
        = new PhysicalMachine.Label("ARCHITECTURE_SANDYBRIDGE");
    public final static PhysicalMachine.Label PMLABEL_NETWORK_SEGMENT_A
	= new PhysicalMachine.Label("NETWORK_SEGMENT_A");
    public final static PhysicalMachine.Label PMLABEL_NETWORK_SEGMENT_B
	= new PhysicalMachine.Label("NETWORK_SEGMENT_B");
    public final static VirtualMachine.Label VMLABEL_REQUIRES_LOCAL_STORAGE
        = new VirtualMachine.Label("REQUIRES_LOCAL_STORAGE");
    public final static VirtualMachine.Label VMLABEL_REQUIRES_ARCHITECTURE_HASWELL
        = new VirtualMachine.Label("REQUIRES_ARCHITECTURE_HASWELL");
    public final static VirtualMachine.Label VMLABEL_REQUIRES_ARCHITECTURE_SANDYBRIDGE
        = new VirtualMachine.Label("REQUIRES_ARCHITECTURE_SANDYBRIDGE");
    public final static VirtualMachine.Label VMLABEL_REQUIRES_NETWORK_SEGMENT_A
	= new VirtualMachine.Label("REQUIRES_NETWORK_SEGMENT_A");
    public final static VirtualMachine.Label VMLABEL_REQUIRES_NETWORK_SEGMENT_B
	= new VirtualMachine.Label("REQUIRES_NETWORK_SEGMENT_B");
    public final static VirtualMachine.Label VMLABEL_IOINTENSIVE
        = new VirtualMachine.Label("IO_INTENSIVE");
    public final static VirtualMachine.Label VMLABEL_IMMOVABLE
	= new VirtualMachine.Label("IMMOVABLE");
    public final static VirtualMachine.Label VMLABEL_JOBTYPE_MOLPRO_DFT
        = new VirtualMachine.Label("JOBTYPE_MOLPRO_DFT");
    public final static VirtualMachine.Label VMLABEL_JOBTYPE_MOLPRO_LCCSD_KIZ
        = new VirtualMachine.Label("JOBTYPE_MOLPRO_LCCSD_KIZ");

    /**
     * getArchitectureLabel scans this array in order, so a PM carrying several architecture labels
     * is treated as HASWELL before SANDYBRIDGE before AMD.
     */
    public final static PhysicalMachine.Label[] PMLABELS_ARCHITECTURE
        = { PMLABEL_ARCHITECTURE_HASWELL, PMLABEL_ARCHITECTURE_SANDYBRIDGE,
	    PMLABEL_ARCHITECTURE_AMD, };
    public final static PhysicalMachine.Label[] PMLABELS_NETWORK_SEGMENTS
	= { PMLABEL_NETWORK_SEGMENT_A, PMLABEL_NETWORK_SEGMENT_B };

    public final static String PREFIX_TRACE_PLACEMENT = "causa_placement";
    public final static String PREFIX_TRACE_OPTIMIZATION = "causa_optimization";

    private static PhysicalMachine.Label[] getPMNetworkSegmentLabels(String ipAddress) {
	PhysicalMachine.Label label
	    = ipAddress.startsWith(PREFIX_FLEX_NETWORKSEGMENT)
	    ? PMLABEL_NETWORK_SEGMENT_B : PMLABEL_NETWORK_SEGMENT_A;
	return new PhysicalMachine.Label[] { label };
    }

    /**
     * A name without the prefix gives -1, while "computenode12" gives 12. A prefix with a missing
     * or non-numeric suffix, such as "computenode" or "computenodeX", makes Integer.parseInt throw
     * NumberFormatException instead of returning -1.
     */
    public final static int getNodeIndex(String nodename) {
	if (!nodename.startsWith(PREFIX_ULM_COMPUTENODENAMES)) {
	    return -1;
	}
	return Integer.parseInt(nodename.substring(PREFIX_ULM_COMPUTENODENAMES.length()));
    }    

    private static PhysicalMachine.Label[] getPMArchitectureLabels(String nodename) {
	final int index = getNodeIndex(nodename);
	// Machines outside the computenode naming scheme get no hardware labels here, but
	// getUpdatedPMLabels still gives them a network segment label.
	if (index < 0) {
	    return new PhysicalMachine.Label[0];
	}
	// Besides the architecture, the table marks which nodes have local storage; nodes 8, 9, 14,
	// 15, 16 and 18 lack HAS_LOCAL_STORAGE, so VMs requiring local storage are kept off them.
	switch (index) {
	case 1:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_HASWELL, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 2:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_HASWELL, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 3:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_HASWELL, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 4:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_HASWELL, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 5:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 6:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 7:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 8:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE,
	    };
	case 9:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE,
	    };
	case 10:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 11:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 12:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 14:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE,
	    };
	case 15:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE,
	    };
	case 16:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE,
	    };
	case 18:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_AMD,
	    };
	case 19:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_AMD, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	case 20:
	    return new PhysicalMachine.Label[] {
		PMLABEL_ARCHITECTURE_SANDYBRIDGE, PMLABEL_HAS_LOCAL_STORAGE,
	    };
	default:
	    // Any index without a case, such as 0, 13, 17 or 21, aborts the whole PM label pass with
	    // the index as the message.
	    throw new IllegalArgumentException(Integer.toString(index));
	}
    }

    private static PhysicalMachine.Label[] getUpdatedPMLabels(PhysicalMachine pm)
    {
	final String nodename = pm.getIdAsString();
	final String ipAddress = pm.getNetworkAddress();
	final ArrayList<PhysicalMachine.Label> list = new ArrayList<PhysicalMachine.Label>();
	// Existing labels are kept first and in order; derived labels are appended only when the PM
	// lacks them, so a second run over an already labelled PM adds nothing.
	for (PhysicalMachine.Label label : pm.getLabels()) {
	    list.add(label);
	}
	for (PhysicalMachine.Label label : getPMArchitectureLabels(nodename)) {
	    if (!pm.hasLabel(label)) {
		list.add(label);
	    }
	}
	for (PhysicalMachine.Label label : getPMNetworkSegmentLabels(ipAddress)) {
	    if (!pm.hasLabel(label)) {
		list.add(label);
	    }
	}
	return list.toArray(new PhysicalMachine.Label[list.size()]);
    }

    private static PhysicalMachine.Label getArchitectureLabel(PhysicalMachine pm)
    {
	for (PhysicalMachine.Label label : PMLABELS_ARCHITECTURE) {
	    if (pm.hasLabel(label)) {
		return label;
	    }
	}
	// A null result makes updateConstraints skip the architecture affinity for VMs on this host.
	return null;
    }

    private static PhysicalMachine.Label getNetworkSegmentLabel(PhysicalMachine pm)
    {
	for (PhysicalMachine.Label label : PMLABELS_NETWORK_SEGMENTS) {
	    if (pm.hasLabel(label)) {
		return label;
	    }
	}
	return null;
    }

    private static VirtualMachine.Label[] getVMJobTypeLabels(VirtualMachine vm)
    {
	final ArrayList<VirtualMachine.Label> list = new ArrayList<VirtualMachine.Label>();
	// Only the LCCSD_KIZ job type implies extra labels: it marks the VM as IO-intensive and
	// requiring local storage, which updateConstraints turns into a local-storage affinity and an
	// IO_INTENSIVE anti-affinity; DFT and other job types add nothing.
	if (vm.hasLabel(VMLABEL_JOBTYPE_MOLPRO_LCCSD_KIZ)) {
	    list.add(VMLABEL_IOINTENSIVE);
	    list.add(VMLABEL_REQUIRES_LOCAL_STORAGE);
	}
	return list.toArray(new VirtualMachine.Label[list.size()]);
    }

    private static VirtualMachine.Label[] getUpdatedVMLabels(VirtualMachine vm)
    {
	final ArrayList<VirtualMachine.Label> list = new ArrayList<VirtualMachine.Label>();
	for (VirtualMachine.Label label : vm.getLabels()) {
	    list.add(label);
	}
	// Same merge rule as for PMs: original labels first, implied ones appended only if missing.
	for (VirtualMachine.Label label : getVMJobTypeLabels(vm)) {
	    if (!vm.hasLabel(label)) {
		list.add(label);
	    }
	}
	return list.toArray(new VirtualMachine.Label[list.size()]);
    }

    private static DataCenter updatePMLabels(DataCenter datacenter)
    {
	final PhysicalMachine[] pms = datacenter.getPhysicalMachines();
	for (int i = 0; i < pms.length; ++i) {
	    final PhysicalMachine pm = pms[i];
	    final PhysicalMachine.Label[] labels = getUpdatedPMLabels(pm);
	    // The PM is rebuilt with every other attribute copied; the array slot is overwritten and
	    // the array is then handed to the new DataCenter along with the original VMs and
	    // constraints.
	    pms[i] = new PhysicalMachine(pm.getId(), labels, pm.getCPUs(), pm.getRAM(),
		pm.getStorageCapacity(), pm.getStoragePerformance(),
		pm.getNetworkCapacity(), pm.getNetworkPerformance(), pm.getNetworkAddress());
	}
	return new DataCenter(pms, datacenter.getVirtualMachines(),
	    datacenter.getConstraints());
    }

    private static DataCenter updateVMLabels(DataCenter datacenter)
    {
	final VirtualMachine[] vms = datacenter.getVirtualMachines();
	for (int i = 0; i < vms.length; ++i) {
	    final VirtualMachine vm = vms[i];
	    final VirtualMachine.Label[] labels = getUpdatedVMLabels(vm);
	    // VMs are rebuilt the same way; the VirtualMachine constructor used here takes no network
	    // address.
	    vms[i] = new VirtualMachine(vm.getId(), labels, vm.getCPUs(), vm.getRAM(),
		vm.getStorageCapacity(), vm.getStoragePerformance(),
		vm.getNetworkCapacity(), vm.getNetworkPerformance());
	}
	return new DataCenter(datacenter.getPhysicalMachines(), vms,
	    datacenter.getConstraints());
    }

    private static DataCenter updateConstraints(DataCenter datacenter,
	    DataCenter.Configuration configuration)
    {
        // Passed to StorageReservationGlobalConstraint.getInstance when deriving the per-PM
        // storage constraints.
        final int RESERVATION_STORAGE = 1;
	/* Check for pre-existing constraints */
	if (datacenter.getConstraints().length > 0) {
	    throw new IllegalStateException("pre-existing constraints detected");
	}
	final ArrayList<Constraint> list = new ArrayList<Constraint>();
        /* (1) HW capacity */
	for (LocalConstraint lc : NoCPUCoreOverCommitGlobalConstraint.SINGLETON.deriveLocalConstraints(datacenter.getPhysicalMachines())) {
	    list.add(lc);
	}
	for (LocalConstraint lc : NoRAMOverCommitGlobalConstraint.SINGLETON.deriveLocalConstraints(datacenter.getPhysicalMachines())) {
	    list.add(lc);
	}
	for (LocalConstraint lc : StorageReservationGlobalConstraint.getInstance(RESERVATION_STORAGE).deriveLocalConstraints(datacenter.getPhysicalMachines())) {
	    list.add(lc);
	}
        /* (2) VM requirements */
	for (VirtualMachine vm : datacenter.getVirtualMachines()) {
	    /* local storage */
	    if (vm.hasLabel(VMLABEL_REQUIRES_LOCAL_STORAGE)) {
		final Constraint constraint
		    = PMLabelAffinityVirtualMachineConstraint.getInstance(vm.getId(),
			PMLABEL_HAS_LOCAL_STORAGE);
		list.add(constraint);
	    }
	    /* IO-intensive */
	    if (vm.hasLabel(VMLABEL_IOINTENSIVE)) {
		final Constraint constraint
		    = VMLabelAntiAffinityVirtualMachineConstraint.getInstance(vm.getId(),
			VMLABEL_IOINTENSIVE);
		list.add(constraint);
	    }
        }
	/* Current placements */
	for (VirtualMachine vm : datacenter.getVirtualMachines()) {
	    // These are the PMs hosting the VM in the given configuration: more than one means the VM
	    // is mid-migration and aborts the pass, none means it is unplaced and gets no
	    // placement-derived constraints.
	    final PhysicalMachine[] pms = datacenter.getPhysicalMachines(vm, configuration);
	    if (pms.length > 1) {
		throw new IllegalStateException("migrating VM detected: " + vm.getId());
	    } else if (pms.length <= 0) {
		continue;
	    }
	    final PhysicalMachine pm = pms[0];
	    // IMMOVABLE pins the VM to its current PM by id; the architecture and segment affinities
	    // below are added as well.
	    if (vm.hasLabel(VMLABEL_IMMOVABLE)) {
		final Constraint constraint
		    = PMAffinityVirtualMachineConstraint.getInstance(vm.getId(), pm.getId());
		list.add(constraint);
	    }
	    // The VM is kept on hardware of the same architecture as its current host; for example, a
	    // VM on computenode5 gets an affinity to ARCHITECTURE_SANDYBRIDGE.
	    final PhysicalMachine.Label labelArchitecture = getArchitectureLabel(pm);
	    if (labelArchitecture != null) {
		final Constraint constraint
		    = PMLabelAffinityVirtualMachineConstraint.getInstance(vm.getId(),
			labelArchitecture);
		list.add(constraint);
	    }
	    // After updatePMLabels every PM has at least one segment label, so each placed VM always
	    // gets this constraint.
	    final PhysicalMachine.Label labelNetworkSegment = getNetworkSegmentLabel(pm);
	    if (labelNetworkSegment != null) {
		final Constraint constraint
		    = PMLabelAffinityVirtualMachineConstraint.getInstance(vm.getId(),
			labelNetworkSegment);
		list.add(constraint);
	    }
	}
	// The machines pass through unchanged; only the constraint array is replaced in the new
	// DataCenter.
	final Constraint[] constraints = list.toArray(new Constraint[list.size()]);
	return new DataCenter(datacenter.getPhysicalMachines(), datacenter.getVirtualMachines(),
	    constraints);
    }

    public static VirtualMachine
	setLabel(VirtualMachine vm, VirtualMachine.Label label)
    {
	// When the label is already present, the same instance is returned; otherwise a new VM gets
	// the old labels plus this one, with every other attribute copied.
	if (vm.hasLabel(label)) {
	    return vm;
	}
	final ArrayList<VirtualMachine.Label> list = new ArrayList<VirtualMachine.Label>();
	list.addAll(Arrays.asList(vm.getLabels()));
	list.add(label);
	final VirtualMachine.Label[] labels = list.toArray(new VirtualMachine.Label[list.size()]);
	return new VirtualMachine(vm.getId(), labels, vm.getCPUs(), vm.getRAM(),
	    vm.getStorageCapacity(), vm.getStoragePerformance(),
	    vm.getNetworkCapacity(), vm.getNetworkPerformance());
    }

    /**
     * Returns the index of the first VM with a matching id, or -1 when none matches.
     */
    private static int getIndex(VirtualMachine[] vms, VirtualMachine.Id vmId) {
	for (int i = 0; i < vms.length; ++i) {
	    if (vms[i].getId().equals(vmId)) {
		return i;
	    }
	}
	return -1;
    }

    public static DataCenter
	setLabel(DataCenter datacenter, VirtualMachine.Id vmId, VirtualMachine.Label label)
    {
	final VirtualMachine[] vms = datacenter.getVirtualMachines();
	final int index = getIndex(vms, vmId);
	// An id not found among the VMs throws IllegalArgumentException with the id as the message.
	if (index < 0) {
            throw new IllegalArgumentException(vmId.toString());
	}
	final VirtualMachine vm = vms[index];
	// An already-labelled VM returns the input DataCenter itself, with nothing rebuilt.
	if (vm.hasLabel(label)) {
	    return datacenter;
	}
	// The updated VM is written into the array returned by getVirtualMachines, which then backs
	// the new DataCenter together with the original PMs and constraints.
	vms[index] = setLabel(vm, label);
	return new DataCenter(datacenter.getPhysicalMachines(),
	    vms, datacenter.getConstraints());
    }

    public static DataCenter updateLabelsAndConstraints(DataCenter datacenter,
	    DataCenter.Configuration configuration)
    {
	/* Add labels */
	datacenter = updatePMLabels(datacenter);
	datacenter = updateVMLabels(datacenter);
	/* Add constraints */
	datacenter = updateConstraints(datacenter, configuration);
	return datacenter;
    }
}
