/*
 * Building kind that differs only in the code type() returns.
 */
package rescue;

class PoliceOffice	extends Building{
	int type(){return 187;}
}
