/*
 * Runs the labelling and constraint derivation once on three PMs and three VMs and prints what
 * comes back. main builds the machines through pm and vm, marks one VM IMMOVABLE with setLabel,
 * and places two VMs with a Configuration. It then passes the datacenter and the placement to
 * updateLabelsAndConstraints and prints each machine's labels and each constraint.
 */
import java.util.Arrays;
import java.util.Map;

import eu.sollerix.cactoopt.optimisationservice.causa.CactoOptIntegration;
import se.umu.cs.ds.causa.constraints.Constraint;
import se.umu.cs.ds.causa.models.DataCenter;
import se.umu.cs.ds.causa.models.PhysicalMachine;
import se.umu.cs.ds.causa.models.VirtualMachine;

/**
 * Builds a small datacenter, labels and constrains it, and prints the result. The addresses are
 * only data that the class classifies: nothing connects to them.
 */
public class Example {
    /**
     * Every PM gets the same resources and no labels, so the output differs between PMs only
     * through their names and addresses.
     */
    private static PhysicalMachine pm(final String name, final String address) {
	return new PhysicalMachine(new PhysicalMachine.Id(name), new PhysicalMachine.Label[0],
	    16, 64, 500, 100, 10, 100, address);
    }

    private static VirtualMachine vm(final String name, final VirtualMachine.Label... labels) {
	return new VirtualMachine(new VirtualMachine.Id(name), labels, 4, 8, 50, 10, 1, 10);
    }

    public static void main(final String[] args) {
	final PhysicalMachine haswell = pm("computenode1", "10.15.0.1");
	final PhysicalMachine amd = pm("computenode18", "10.14.0.18");
	final PhysicalMachine[] pms = { haswell, amd, pm("login1", "10.14.0.100") };
	final VirtualMachine[] vms = {
	    vm("vm-lccsd", CactoOptIntegration.VMLABEL_JOBTYPE_MOLPRO_LCCSD_KIZ),
	    vm("vm-pinned"), vm("vm-unplaced"),
	};
	// Starts with no constraints, because the tests expect updateLabelsAndConstraints to throw
	// IllegalStateException when constraints are already present.
	DataCenter datacenter = new DataCenter(pms, vms, new Constraint[0]);
	// setLabel returns a new datacenter and leaves the given one unlabelled, so the result must be
	// assigned back or the IMMOVABLE label is lost.
	datacenter = CactoOptIntegration.setLabel(datacenter, vms[1].getId(),
	    CactoOptIntegration.VMLABEL_IMMOVABLE);
	// vm-unplaced is left out of the map, so it counts as unplaced. Each placed VM gets exactly
	// one PM, because two PMs would count as migrating and throw.
	final DataCenter.Configuration configuration = new DataCenter.Configuration(Map.of(
	    vms[0].getId(), new PhysicalMachine.Id[] { haswell.getId() },
	    vms[1].getId(), new PhysicalMachine.Id[] { amd.getId() }));
	final DataCenter result
	    = CactoOptIntegration.updateLabelsAndConstraints(datacenter, configuration);
	for (PhysicalMachine pm : result.getPhysicalMachines()) {
	    System.out.println(pm.getId() + " " + Arrays.toString(pm.getLabels()));
	}
	for (VirtualMachine vm : result.getVirtualMachines()) {
	    System.out.println(vm.getId() + " " + Arrays.toString(vm.getLabels()));
	}
	for (Constraint constraint : result.getConstraints()) {
	    System.out.println(constraint);
	}
    }
}
