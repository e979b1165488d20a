/*
 * Object placed by the id of what it stands on. Its x and y are those of that location, looked up
 * in m_myWorld on each call.
 */
package rescue;

abstract class MovingObject	extends RescueObject{
	int	m_position;
	RescueObject	location(){return m_myWorld.get( m_position );}
	int	x(){return location().x();}
	int	y(){return location().y();}
	
	void input( int property, int[] values ){
		switch( property ){
		case 3 : m_position = values[0]; break;
		default : super.input( property, values );
		}
	}
}
