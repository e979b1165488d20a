/*
 * One-method test on an object, used by select() and the Constants predicates.
 */
package rescue;

interface Predicate{
	boolean	eval( Object obj );
}
