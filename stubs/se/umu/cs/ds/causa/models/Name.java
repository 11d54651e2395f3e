/* Stand-in for the outside library se.umu.cs.ds.causa, which no registry serves; written from what
 * CactoOptIntegration calls. */
package se.umu.cs.ds.causa.models;

/**
 * A name compared by value: the base of the ids and labels of machines. Names of different classes
 * are never equal.
 */
abstract class Name {
    private final String name;

    Name(final String name) {
	this.name = name;
    }

    @Override
    public boolean equals(final Object other) {
	return other != null && other.getClass() == getClass() && ((Name) other).name.equals(name);
    }

    @Override
    public int hashCode() {
	return name.hashCode();
    }

    @Override
    public String toString() {
	return name;
    }
}
