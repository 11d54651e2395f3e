/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.models;

import java.util.Arrays;

/**
 * What physical and virtual machines share: an id, labels and six resources.
 */
abstract class Machine<I, L> {
    private final I id;
    private final L[] labels;
    private final int cpus;
    private final int ram;
    private final int storageCapacity;
    private final int storagePerformance;
    private final int networkCapacity;
    private final int networkPerformance;

    Machine(final I id, final L[] labels, final int cpus, final int ram, final int storageCapacity,
	    final int storagePerformance, final int networkCapacity, final int networkPerformance) {
	this.id = id;
	this.labels = labels.clone();
	this.cpus = cpus;
	this.ram = ram;
	this.storageCapacity = storageCapacity;
	this.storagePerformance = storagePerformance;
	this.networkCapacity = networkCapacity;
	this.networkPerformance = networkPerformance;
    }

    public I getId() {
	return id;
    }

    public String getIdAsString() {
	return id.toString();
    }

    public L[] getLabels() {
	return labels.clone();
    }

    public boolean hasLabel(final L label) {
	return Arrays.asList(labels).contains(label);
    }

    public int getCPUs() {
	return cpus;
    }

    public int getRAM() {
	return ram;
    }

    public int getStorageCapacity() {
	return storageCapacity;
    }

    public int getStoragePerformance() {
	return storagePerformance;
    }

    public int getNetworkCapacity() {
	return networkCapacity;
    }

    public int getNetworkPerformance() {
	return networkPerformance;
    }
}
