/*
 * Humanoid kind that differs only in the code type() returns.
 */
package rescue;

class AmbulanceTeam	extends Humanoid{
	int type(){return 234;}
}
