/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.umu.cs.ds.causa.constraints.Constraint;

/**
 * The getters hand out copies, so a caller may write into them without changing this datacenter.
 */
public final class DataCenter {
    /**
     * A placement: the ids of the PMs that each VM runs on. A VM that it leaves out is unplaced; one
     * on several PMs is migrating.
     */
    public static final class Configuration {
	private final Map<VirtualMachine.Id, PhysicalMachine.Id[]> placement;

	public Configuration(final Map<VirtualMachine.Id, PhysicalMachine.Id[]> placement) {
	    this.placement = new HashMap<VirtualMachine.Id, PhysicalMachine.Id[]>(placement);
	}
    }

    private final PhysicalMachine[] pms;
    private final VirtualMachine[] vms;
    private final Constraint[] constraints;

    public DataCenter(final PhysicalMachine[] pms, final VirtualMachine[] vms,
	    final Constraint[] constraints) {
	this.pms = pms.clone();
	this.vms = vms.clone();
	this.constraints = constraints.clone();
    }

    public PhysicalMachine[] getPhysicalMachines() {
	return pms.clone();
    }

    public VirtualMachine[] getVirtualMachines() {
	return vms.clone();
    }

    public Constraint[] getConstraints() {
	return constraints.clone();
    }

    /**
     * Returns this datacenter's PMs, in its order, on which the configuration places the VM.
     */
    public PhysicalMachine[] getPhysicalMachines(final VirtualMachine vm,
	    final Configuration configuration) {
	final List<PhysicalMachine.Id> ids = Arrays.asList(
	    configuration.placement.getOrDefault(vm.getId(), new PhysicalMachine.Id[0]));
	final ArrayList<PhysicalMachine> list = new ArrayList<PhysicalMachine>();
	for (PhysicalMachine pm : pms) {
	    if (ids.contains(pm.getId())) {
		list.add(pm);
	    }
	}
	return list.toArray(new PhysicalMachine[list.size()]);
    }
}
