/*
 * Base of every world object: id, last set time, coordinates and the pool it belongs to. By
 * default it is its own location, has no route neighbours and ignores property input; subclasses
 * override this per property number.
 */
package rescue;

abstract class RescueObject{
	int	m_id;
	int	m_time;
	int	m_x, m_y;
	ObjectPool	m_myWorld;
	int	id(){return m_id;}
	void	setId( int id ){m_id = id;}
	int	time(){return m_time;}
	void	setTime( int time ){m_time = time;}
	void	setMyWorld( ObjectPool myWorld ){m_myWorld = myWorld;}
	abstract int	type();
	int	x(){return m_x;}
	int	y(){return m_y;}
	RescueObject	location(){return this;}
	int[]	neighbours(){return new int[0];}	//ids that a route goes on to from here
	void	input( int property, int[] values ){}
}
