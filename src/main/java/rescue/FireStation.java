/*
 * Building kind that differs only in the code type() returns.
 */
package rescue;

class FireStation	extends Building{
	int type(){return 185;}
}
