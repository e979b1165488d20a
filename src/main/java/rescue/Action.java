/*
 * Base of the action kinds; it keeps only the time given to its constructor.
 */
package rescue;

abstract class Action{
	int	m_time;
	Action( int time ){m_time = time;}
}
