/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.models;

public final class PhysicalMachine extends Machine<PhysicalMachine.Id, PhysicalMachine.Label> {
    /**
     * The node name, e.g. "computenode5".
     */
    public static final class Id extends Name {
	public Id(final String name) {
	    super(name);
	}
    }

    public static final class Label extends Name {
	public Label(final String name) {
	    super(name);
	}
    }

    private final String networkAddress;

    public PhysicalMachine(final Id id, final Label[] labels, final int cpus, final int ram,
	    final int storageCapacity, final int storagePerformance, final int networkCapacity,
	    final int networkPerformance, final String networkAddress) {
	super(id, labels, cpus, ram, storageCapacity, storagePerformance, networkCapacity,
	    networkPerformance);
	this.networkAddress = networkAddress;
    }

    public String getNetworkAddress() {
	return networkAddress;
    }
}
