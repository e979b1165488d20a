/*
 * A plain HashSet used as the unordered, duplicate-free result of selections.
 */
package rescue;

import java.util.HashSet;

class Domain	extends HashSet{
	Domain(){}
	Domain( int initialCapacity ){super( initialCapacity );}
	Domain( int initialCapacity, float loadFactor ){super( initialCapacity, loadFactor );}
}
