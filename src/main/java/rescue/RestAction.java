/*
 * Action kind that holds only its time.
 */
package rescue;

class RestAction	extends Action{
	RestAction( int time ){super( time );}
}
