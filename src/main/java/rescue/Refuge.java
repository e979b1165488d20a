/*
 * Building kind that differs only in the code type() returns.
 */
package rescue;

class Refuge	extends Building{
	int type(){return 184;}
}
