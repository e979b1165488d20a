/*
 * Building kind that differs from Building only in the code type() returns.
 */
package rescue;

class AmbulanceCenter	extends Building{
	int type(){return 186;}
}
