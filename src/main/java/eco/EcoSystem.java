/*
 * Declares an empty public class in package eco, with no fields or methods.
 */
package eco;

public class EcoSystem {
}
