/*
 * Action kind built from a time and the humanoid to load.
 */
package rescue;

class LoadAction	extends Action{
	LoadAction( int time, Humanoid target ){super( time );}
}
