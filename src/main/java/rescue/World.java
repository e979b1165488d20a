/*
 * RescueObject kind that differs only in the code type() returns.
 */
package rescue;

class World	extends RescueObject{
	int type(){return 208;}
}
