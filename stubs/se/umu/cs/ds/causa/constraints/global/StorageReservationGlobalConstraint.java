/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.constraints.global;

import se.umu.cs.ds.causa.constraints.local.LocalConstraint;
import se.umu.cs.ds.causa.constraints.local.PMCapacityLocalConstraint;
import se.umu.cs.ds.causa.models.PhysicalMachine;

/**
 * Each PM keeps the reservation of its storage free of VMs.
 */
public final class StorageReservationGlobalConstraint {
    private final int reservation;

    private StorageReservationGlobalConstraint(final int reservation) {
	this.reservation = reservation;
    }

    public static StorageReservationGlobalConstraint getInstance(final int reservation) {
	return new StorageReservationGlobalConstraint(reservation);
    }

    public LocalConstraint[] deriveLocalConstraints(final PhysicalMachine[] pms) {
	return PMCapacityLocalConstraint.derive("STORAGE", pms,
	    pm -> pm.getStorageCapacity() - reservation);
    }
}
