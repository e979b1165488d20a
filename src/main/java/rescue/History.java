/*
 * List of actions whose last() gives the final entry, or null when the list is empty.
 */
package rescue;

import java.util.ArrayList;

class History	extends ArrayList{
	Action	last(){return isEmpty() ? null : (Action)get( size() - 1 );}
}
