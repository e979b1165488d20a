/*
 * Graph point from property updates: coordinates and the ids of its edges, which are its route
 * neighbours.
 */
package rescue;

abstract class Vertex	extends RescueObject{
	int[]	m_edges = new int[0];
	int[]	neighbours(){return m_edges;}
	
	void input( int property, int[] values ){
		switch( property ){
		case 1 : m_x = values[0]; break;
		case 2 : m_y = values[0]; break;
		case 192 : m_edges = values; break;
		default : super.input( property, values );
		}
	}
}
