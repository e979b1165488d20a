/*
 * MovingObject kind that differs only in the code type() returns.
 */
package rescue;

class Car	extends MovingObject{
	int type(){return 236;}
}
