/*
 * Action kind that holds only its time.
 */
package rescue;

class UnloadAction	extends Action{
	UnloadAction( int time ){super( time );}
}
