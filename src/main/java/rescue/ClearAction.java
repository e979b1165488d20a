/*
 * Action kind built from a time and the road to clear.
 */
package rescue;

class ClearAction	extends Action{
	ClearAction( int time, Road target ){super( time );}
}
