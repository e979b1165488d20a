/*
 * Action kind built from a time and the humanoid to rescue.
 */
package rescue;

class RescueAction	extends Action{
	RescueAction( int time, Humanoid target ){super( time );}
}
