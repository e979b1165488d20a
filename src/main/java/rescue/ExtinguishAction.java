/*
 * Action kind built from a time, a target building and two points.
 */
package rescue;

class ExtinguishAction	extends Action{
	ExtinguishAction( int time, Building target, int x1, int y1, int x2, int y2 ){super( time );}
}
