/*
 * Action kind that keeps the route it moved along, besides its time.
 */
package rescue;

class MoveAction	extends Action{
	Route	m_route;
	MoveAction( int time, Route route ){super( time ); m_route = route;}
}
