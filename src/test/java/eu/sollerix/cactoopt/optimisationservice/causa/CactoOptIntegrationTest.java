/*
 * Checks CactoOptIntegration's labelling, constraint derivation, setLabel and getNodeIndex against
 * fixed expectations. Labels and constraints are compared through their toString forms. The
 * helpers give every machine the same resources, so the expected results vary only with names,
 * addresses, given labels and placement. strings turns arrays into lists, so assertEquals also
 * checks order. Each test builds a fresh datacenter with no constraints, which
 * updateLabelsAndConstraints requires.
 */
package eu.sollerix.cactoopt.optimisationservice.causa;

import static eu.sollerix.cactoopt.optimisationservice.causa.CactoOptIntegration.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import se.umu.cs.ds.causa.constraints.Constraint;
import se.umu.cs.ds.causa.models.DataCenter;
import se.umu.cs.ds.causa.models.PhysicalMachine;
import se.umu.cs.ds.causa.models.VirtualMachine;

public class CactoOptIntegrationTest {
    /**
     * The empty map leaves every VM unplaced, and the tests expect no VM-specific constraint for
     * an unplaced VM.
     */
    private static final DataCenter.Configuration UNPLACED = new DataCenter.Configuration(Map.of());

    /**
     * Storage is 500 here, and the expected STORAGE limit is 499, one unit below the capacity;
     * CPU_CORES and RAM limits equal the PM's 16 and 64.
     */
    private static PhysicalMachine pm(final String name, final String address,
	    final PhysicalMachine.Label... labels) {
	return new PhysicalMachine(new PhysicalMachine.Id(name), labels, 16, 64, 500, 100, 10, 100,
	    address);
    }

    private static VirtualMachine vm(final String name, final VirtualMachine.Label... labels) {
	return new VirtualMachine(new VirtualMachine.Id(name), labels, 4, 8, 50, 10, 1, 10);
    }

    private static DataCenter datacenter(final PhysicalMachine[] pms, final VirtualMachine... vms) {
	return new DataCenter(pms, vms, new Constraint[0]);
    }

    private static List<String> strings(final Object[] objects) {
	return Arrays.stream(objects).map(Object::toString).toList();
    }

    @Test
    public void derivesLabelsAndConstraints() {
	final PhysicalMachine node5 = pm("computenode5", "10.15.1.5");
	final PhysicalMachine node8 = pm("computenode8", "10.14.1.8");
	final VirtualMachine lccsd = vm("lccsd", VMLABEL_JOBTYPE_MOLPRO_LCCSD_KIZ);
	final VirtualMachine pinned = vm("pinned", VMLABEL_IMMOVABLE);
	final DataCenter.Configuration configuration = new DataCenter.Configuration(Map.of(
	    lccsd.getId(), new PhysicalMachine.Id[] { node5.getId() },
	    pinned.getId(), new PhysicalMachine.Id[] { node8.getId() }));
	final DataCenter result = updateLabelsAndConstraints(
	    datacenter(new PhysicalMachine[] { node5, node8 }, lccsd, pinned), configuration);
	final PhysicalMachine[] pms = result.getPhysicalMachines();
	// node5's address is expected to give NETWORK_SEGMENT_B and node8's NETWORK_SEGMENT_A; both
	// get ARCHITECTURE_SANDYBRIDGE. Only node5, where lccsd is placed, gains HAS_LOCAL_STORAGE.
	assertEquals(List.of("ARCHITECTURE_SANDYBRIDGE", "HAS_LOCAL_STORAGE", "NETWORK_SEGMENT_B"),
	    strings(pms[0].getLabels()));
	assertEquals(List.of("ARCHITECTURE_SANDYBRIDGE", "NETWORK_SEGMENT_A"),
	    strings(pms[1].getLabels()));
	final VirtualMachine[] vms = result.getVirtualMachines();
	// The job-type label is expected to bring IO_INTENSIVE and REQUIRES_LOCAL_STORAGE, appended in
	// that order after it.
	assertEquals(List.of("JOBTYPE_MOLPRO_LCCSD_KIZ", "IO_INTENSIVE", "REQUIRES_LOCAL_STORAGE"),
	    strings(vms[0].getLabels()));
	assertEquals(List.of("IMMOVABLE"), strings(vms[1].getLabels()));
	// Expected order: capacity constraints grouped by resource (CPU_CORES, RAM, STORAGE), each
	// group in PM order; then each placed VM's constraints in VM order. The pinned VM gets a PM
	// affinity to its current node ahead of its architecture and segment affinities.
	assertEquals(List.of(
	    "PMCapacityLocalConstraint[CPU_CORES, computenode5, 16]",
	    "PMCapacityLocalConstraint[CPU_CORES, computenode8, 16]",
	    "PMCapacityLocalConstraint[RAM, computenode5, 64]",
	    "PMCapacityLocalConstraint[RAM, computenode8, 64]",
	    "PMCapacityLocalConstraint[STORAGE, computenode5, 499]",
	    "PMCapacityLocalConstraint[STORAGE, computenode8, 499]",
	    "PMLabelAffinityVirtualMachineConstraint[lccsd, HAS_LOCAL_STORAGE]",
	    "VMLabelAntiAffinityVirtualMachineConstraint[lccsd, IO_INTENSIVE]",
	    "PMLabelAffinityVirtualMachineConstraint[lccsd, ARCHITECTURE_SANDYBRIDGE]",
	    "PMLabelAffinityVirtualMachineConstraint[lccsd, NETWORK_SEGMENT_B]",
	    "PMAffinityVirtualMachineConstraint[pinned, computenode8]",
	    "PMLabelAffinityVirtualMachineConstraint[pinned, ARCHITECTURE_SANDYBRIDGE]",
	    "PMLabelAffinityVirtualMachineConstraint[pinned, NETWORK_SEGMENT_A]"),
	    strings(result.getConstraints()));
    }

    @Test
    public void setsLabelOnVMAndInDataCenter() {
	final VirtualMachine io = vm("io", VMLABEL_IOINTENSIVE);
	// A label the VM already has gives back the very same object.
	assertSame(io, setLabel(io, VMLABEL_IOINTENSIVE));
	// A missing label is appended after the existing ones on a new VM that keeps all six resource
	// values.
	final VirtualMachine labelled = setLabel(vm("plain", VMLABEL_IMMOVABLE), VMLABEL_IOINTENSIVE);
	assertEquals(List.of("IMMOVABLE", "IO_INTENSIVE"), strings(labelled.getLabels()));
	assertArrayEquals(new int[] { 4, 8, 50, 10, 1, 10 }, new int[] { labelled.getCPUs(),
	    labelled.getRAM(), labelled.getStorageCapacity(), labelled.getStoragePerformance(),
	    labelled.getNetworkCapacity(), labelled.getNetworkPerformance() });

	final VirtualMachine plain = vm("plain");
	final DataCenter given = datacenter(new PhysicalMachine[0], vm("a"), plain);
	// The given datacenter must stay unchanged, so its second VM still has no labels.
	final DataCenter result = setLabel(given, plain.getId(), VMLABEL_IMMOVABLE);
	assertEquals(List.of("IMMOVABLE"), strings(result.getVirtualMachines()[1].getLabels()));
	assertEquals(0, given.getVirtualMachines()[1].getLabels().length);
	// Setting a label the VM already has returns the same datacenter object.
	assertSame(result, setLabel(result, plain.getId(), VMLABEL_IMMOVABLE));
    }

    @Test
    public void readsNodeIndex() {
	// The digits after the computenode prefix are read as the index.
	assertEquals(12, getNodeIndex("computenode12"));
    }

    @Test
    public void refusesConstraintsPresentMigratingVMsAndUnlistedNodes() {
	final PhysicalMachine[] pms
	    = { pm("computenode1", "10.14.0.1"), pm("computenode2", "10.14.0.2") };
	final VirtualMachine vm = vm("vm");
	final DataCenter result = updateLabelsAndConstraints(datacenter(pms, vm), UNPLACED);
	// The first result already holds constraints, so running it through again must throw.
	assertThrows(IllegalStateException.class, () -> updateLabelsAndConstraints(result, UNPLACED));
	// One VM placed on two PMs counts as migrating and is refused.
	assertThrows(IllegalStateException.class,
	    () -> updateLabelsAndConstraints(datacenter(pms, vm), new DataCenter.Configuration(Map.of(
		vm.getId(), new PhysicalMachine.Id[] { pms[0].getId(), pms[1].getId() }))));
	// computenode13 has the computenode form but is not a listed node, so the call throws
	// IllegalArgumentException.
	final PhysicalMachine[] unlisted = { pm("computenode13", "10.14.0.13") };
	assertThrows(IllegalArgumentException.class,
	    () -> updateLabelsAndConstraints(datacenter(unlisted), UNPLACED));
    }

    @Test
    public void addsNoLabelTwice() {
	final PhysicalMachine[] pms
	    = { pm("computenode1", "10.15.0.1", PMLABEL_HAS_LOCAL_STORAGE, PMLABEL_NETWORK_SEGMENT_B) };
	final VirtualMachine vm = vm("vm", VMLABEL_REQUIRES_LOCAL_STORAGE,
	    VMLABEL_JOBTYPE_MOLPRO_LCCSD_KIZ);
	// Labels already present are not added again. The PM gains only ARCHITECTURE_HASWELL and the
	// VM only IO_INTENSIVE, each appended after the given labels in their given order.
	final DataCenter result = updateLabelsAndConstraints(datacenter(pms, vm), UNPLACED);
	assertEquals(List.of("HAS_LOCAL_STORAGE", "NETWORK_SEGMENT_B", "ARCHITECTURE_HASWELL"),
	    strings(result.getPhysicalMachines()[0].getLabels()));
	assertEquals(List.of("REQUIRES_LOCAL_STORAGE", "JOBTYPE_MOLPRO_LCCSD_KIZ", "IO_INTENSIVE"),
	    strings(result.getVirtualMachines()[0].getLabels()));
    }

    @Test
    public void constrainsNoArchitectureForUnplacedVMOrUnprefixedNode() {
	final PhysicalMachine login = pm("login1", "10.14.0.100");
	final PhysicalMachine negative = pm("computenode-3", "10.15.0.3");
	final VirtualMachine onLogin = vm("onLogin");
	final VirtualMachine onNegative = vm("onNegative");
	final DataCenter.Configuration configuration = new DataCenter.Configuration(Map.of(
	    onLogin.getId(), new PhysicalMachine.Id[] { login.getId() },
	    onNegative.getId(), new PhysicalMachine.Id[] { negative.getId() }));
	// login1 lacks the prefix and computenode-3 has a negative index, so neither gets an
	// architecture label. Both still get the segment label from their address, and the unplaced VM
	// gets no constraint.
	final DataCenter result = updateLabelsAndConstraints(datacenter(
	    new PhysicalMachine[] { login, negative }, onLogin, onNegative, vm("unplaced")),
	    configuration);
	assertEquals(List.of("NETWORK_SEGMENT_B"),
	    strings(result.getPhysicalMachines()[1].getLabels()));
	final List<String> constraints = strings(result.getConstraints());
	// subList(6) skips the capacity constraints, 2 PMs times 3 resources.
	assertEquals(List.of(
	    "PMLabelAffinityVirtualMachineConstraint[onLogin, NETWORK_SEGMENT_A]",
	    "PMLabelAffinityVirtualMachineConstraint[onNegative, NETWORK_SEGMENT_B]"),
	    constraints.subList(6, constraints.size()));
    }

    @Test
    public void refusesSetLabelOnUnknownVM() {
	final DataCenter given = datacenter(new PhysicalMachine[0], vm("a"));
	// An unknown VM id throws IllegalArgumentException instead of returning the datacenter
	// unchanged.
	assertThrows(IllegalArgumentException.class,
	    () -> setLabel(given, new VirtualMachine.Id("b"), VMLABEL_IMMOVABLE));
    }

    @Test
    public void readsNoIndexFromOtherNames() {
	// A name without the prefix gives -1, while the prefix followed by letters or by nothing
	// throws NumberFormatException.
	assertEquals(-1, getNodeIndex("login1"));
	assertThrows(NumberFormatException.class, () -> getNodeIndex("computenodeX"));
	assertThrows(NumberFormatException.class, () -> getNodeIndex("computenode"));
    }
}
