/*
 * Holds one agent's picture of the world: every object received, stored by id, plus sets sorted by
 * kind and by whether a humanoid is currently seen. restructure is the per-cycle entry point. It
 * decodes a flat integer packet, creating unknown objects through newRescueObject, feeding each
 * property to the object's input, and filing the object with addVisible. Afterwards divide moves
 * humanoids not refreshed this cycle into the missed sets, and copeWithNarrowVisibleDistance marks
 * an unseen road on the last move route as blocked.
 */
package rescue;

import java.util.Hashtable;
import java.util.Iterator;

final class ObjectPool	implements Constants{

	/**
	 * Keys are Integer ids, wrapped in put and get.
	 */
	Hashtable	m_pool = new Hashtable(3266);	//main storage by id, updated in restructure method
	Domain	m_roadSet = new Domain(1106);	//set of all roads known so far, updated in addVisible method
	Domain	m_buildingSet = new Domain(1000);	//set of all buildings known so far, including offices and refuges
	Domain	m_refugeSet = new Domain(6);	//set of all refuges known so far
	/**
	 * addVisible and addMissed move a humanoid between its visible pair of sets (this set plus its
	 * per-kind set) and its missed pair.
	 */
	Domain	m_humanoidSet = new Domain(133);	//set of all visible humanoids, updated in addVisible(), and removed in addMissed() method; duplication with m_civilianSet, m_fireBrigadeSet...
	Domain	m_civilianSet = new Domain(100);	//civilians <- humanoids
	Domain	m_fireBrigadeSet = new Domain(14);	//fbs <- humanoids
	Domain	m_ambulanceTeamSet = new Domain(8);	//ats <- humanoids
	Domain	m_policeForceSet = new Domain(14);	//pfs <- humanoids
	Domain	m_missedHumanoidSet = new Domain(133);	//missed(not visible) humanoids of all kinds
	Domain	m_missedCivilianSet = new Domain(100);	//missed(not visible) civilians
	Domain	m_missedFireBrigadeSet = new Domain(14);	//missed(not visible) FBs 
	Domain	m_missedAmbulanceTeamSet = new Domain(8);	//missed(not visible) ATs 
	Domain	m_missedPoliceForceSet = new Domain(14);	//missed(not visible) PFs
	Domain	m_visibleBuildingSet = new Domain(53);	//buildings seen in the latest cycle
	
	/**
	 * Assigned only when the object matching the agent's id is first created in restructure.
	 */
	RescueObject	m_self;
	RescueObject	self(){return m_self;}
	void	setOwner(Controller	owner){m_owner=owner;}
	Controller	m_owner;
	int		m_time;
	int	time(){return m_time;}
	World	m_world;
	History	m_history = new History();
	Domain	roadSet(){return m_roadSet;}
	Domain	buildingSet(){return m_buildingSet;}
	Domain	humanoidSet(){return m_humanoidSet;}
	Domain	refugeSet(){return m_refugeSet;}
	Domain	civilianSet(){return m_civilianSet;}
	Domain	fireBrigadeSet(){return m_fireBrigadeSet;}
	Domain	ambulanceTeamSet(){return m_ambulanceTeamSet;}
	Domain	policeForceSet(){return m_policeForceSet;}
	Domain	missedHumanoidSet(){return m_missedHumanoidSet;}
	Domain	missedCivilianSet(){return m_missedCivilianSet;}
	Domain	missedFireBrigadeSet(){return m_missedFireBrigadeSet;}
	Domain	missedAmbulanceTeamSet(){return m_missedAmbulanceTeamSet;}
	Domain	missedPoliceForceSet(){return m_missedPoliceForceSet;}
	Domain	visibleBuildingSet(){return m_visibleBuildingSet;}
	RescueObject	get( int i ){return (RescueObject)m_pool.get( new Integer(i) );}
	void	put( RescueObject obj ){m_pool.put( new Integer( obj.id() ), obj );}

	/**
	 * From index 4, each object is encoded as type, id, property entries, then a 0 ending the
	 * properties; a type of 0 ends the whole list. For example, [...,168,42,p,v,0,0] creates or
	 * updates road 42 with one property and then stops. Indices 0 to 3 are not read here.
	 */
	void	restructure( int[] packet, int id, int time ){
		// Stored first because addVisible's time() > 2 checks and divide's comparison of humanoid
		// stamps both read this value.
		m_time = time;
		m_visibleBuildingSet.clear();
		for( int index = 4; packet[index] != 0; ){
			int	objID = packet[index+1];
			RescueObject	obj = get( objID );
			if( obj == null ){
				obj = newRescueObject( packet[index] );
				obj.setId(objID);
				put( obj );
				if( objID == id )	m_self = get( objID );
			}
			index += 2;
			// Every object in the packet gets this cycle's stamp; divide treats an older stamp as
			// not seen this cycle.
			obj.setTime( time );
			for(;packet[index] != 0;){ index += setProperty( packet, index, obj );}
			++index;
			addVisible( obj );
		}

		// divide runs only after the whole packet is filed, so every humanoid seen this cycle
		// already carries the new stamp.
		divide();
		copeWithNarrowVisibleDistance();
	}

	/**
	 * Walks the last move route backwards from its end until it reaches the agent's current
	 * location, or the start if that location is never found. The last Road assigned is therefore
	 * the one nearest the current location along the route. If that road has never been seen, it
	 * gets the current time, a block equal to its width and a repair cost of 1.
	 */
	void copeWithNarrowVisibleDistance(){
		Action	action = m_history.last();
		if(!(action instanceof MoveAction) )return;

		Road	buriedRoad = null;
		for( Route route = ((MoveAction)action).m_route;
			route != null && route.end() != self().location();
			route = route.previous() )
		{
			if( route.end() instanceof Road )buriedRoad = (Road)route.end();
		}
		if( buriedRoad != null && HAVE_NOT_SEEN_P.eval( buriedRoad ) ){
			buriedRoad.setTime( m_time );
			buriedRoad.setBlock( buriedRoad.width() );
			buriedRoad.setRepairCost( 1 );
		}
	}

	/**
	 * Maps packet type codes to object classes. An unknown code only prints a message, so object
	 * stays null and the setMyWorld call then throws NullPointerException.
	 */
	RescueObject	newRescueObject( int type ){
		RescueObject	object = null;
		switch( type ){
		case 168 : object = new Road(); break;
		case 169 : object = new River(); break;
		case 176 : object = new Building(); break;
		case 184 : object = new Refuge(); break;
		case 185 : object = new FireStation(); break;
		case 186 : object = new AmbulanceCenter(); break;
		case 187 : object = new PoliceOffice(); break;
		case 200 : object = new Node(); break;
		case 201 : object = new RiverNode(); break;
		case 208 : object = new World(); break;
		case 232 : object = new Civilian(); break;
		case 233 : object = new FireBrigade(); break;
		case 234 : object = new AmbulanceTeam(); break;
		case 235 : object = new PoliceForce(); break;
		case 236 : object = new Car(); break;
		default:
			System.err.println( "--- failed in ObjectPool.newRescueObject() --- TypeId: " + type + "." );
		}
		object.setMyWorld( this );
		return object;
	}
	
	/**
	 * Returns how many ints the property used. Codes 128 to 191 carry a length field and then the
	 * values: for a code of 130 with length 8, two values are read and 4 is returned. Codes 192 to
	 * 255 carry a zero-terminated id list: the code, n ids and the terminator give 2 + n. Any
	 * other code carries one value and uses 2.
	 */
	private int		setProperty( int[] src, int index, RescueObject obj ){
		if( 128 <= src[index] && src[index] <= 255 ){
			if( src[index] < 192 ){
				int[] array = getListElmArray( src, index+1 );
				obj.input( src[index], array );
				return 2 + array.length;
			}else{
				int[] array = getIDsArray( src, index+1 );
				obj.input( src[index], array );
				return 1 + array.length + 1;
			}
		}else{
			int[] array = {src[ index+1 ]};
			obj.input( src[index], array );
			return 2;
		}
	}
	
	private int[]	getListElmArray( int[] src, int index ){
		// The length field is divided by 4 to get the element count, so 12 gives 3 elements and a
		// remainder is dropped.
		int[] array = new int[ src[index] / 4 ];
		System.arraycopy( src, index+1, array, 0, array.length );
		return	array;
	}

	private int[] getIDsArray( int[] src, int index ){
		int len = 0;
		while( src[index+len] != 0 )++len;
		int[] array = new int[ len ];
		System.arraycopy( src, index, array, 0, array.length );
		return	array;
	}

	private void divide(){
		// Drops missed humanoids stamped after cycle 2 that are within distance 10000 of the
		// agent. Only the combined missed set is pruned here; the per-kind missed sets keep them.
		for( Iterator i = m_missedHumanoidSet.iterator(); i.hasNext();){
			MovingObject hum = (MovingObject)i.next();
			if(	hum.time() > 2
				&& Controller.distance( self(), hum ) <= 10000 )
				i.remove();
		}
		// Iterates over a snapshot, because addMissed removes entries from m_humanoidSet during
		// the loop.
		Object[] array = m_humanoidSet.toArray();
		for( int i = 0; i < array.length; ++i ){
			MovingObject hum = (MovingObject)array[i];
			if( hum.time() < m_time ) addMissed( hum );
		}
	}
	
	private void addVisible( RescueObject obj ){
		switch( obj.type() ){
		case 168 : {
			m_roadSet.add( obj );
			break;
		}
		case 185 :
		case 186 :
		case 187 :
		case 176 :
			// Refuges (184) take the separate branch below, so they never enter
			// m_visibleBuildingSet.
			if( m_time > 2 )m_visibleBuildingSet.add( obj );
			{
			m_buildingSet.add( obj );
			break;
			}
		case 184 :
			m_buildingSet.add( obj );
			m_refugeSet.add( obj );
			break;
		case 232 :
			// Humanoids are filed only after cycle 2; before that they are kept only in m_pool.
			if( time() > 2 ){
				m_missedHumanoidSet.remove( obj );
				m_missedCivilianSet.remove( obj );
				m_humanoidSet.add( obj );
				m_civilianSet.add( obj );
			}
			break;
		case 233 :
			if( time() > 2 ){
				m_missedHumanoidSet.remove( obj );
				m_missedFireBrigadeSet.remove( obj );
				m_humanoidSet.add( obj );
				m_fireBrigadeSet.add( obj );
			}
			break;
		case 234 :
			if( time() > 2 ){
				m_missedHumanoidSet.remove( obj );
				m_missedAmbulanceTeamSet.remove( obj );
				m_humanoidSet.add( obj );
				m_ambulanceTeamSet.add( obj );
			}
			break;
		case 235 :
			if( time() > 2 ){
				m_missedHumanoidSet.remove( obj );
				m_missedPoliceForceSet.remove( obj );
				m_humanoidSet.add( obj );
				m_policeForceSet.add( obj );
			}
			break;
		// Types without a case, such as rivers, nodes and cars, stay only in m_pool.
		case 208 :
			m_world = (World)obj;
			break;
		}
	}
	
	/**
	 * Mirror of addVisible for humanoids that were not refreshed this cycle; other types are
	 * ignored.
	 */
	private void addMissed( RescueObject obj ){
		switch( obj.type() ){
		case 232 :
			m_missedHumanoidSet.add( obj );
			m_missedCivilianSet.add( obj );
			m_humanoidSet.remove( obj );
			m_civilianSet.remove( obj );
			break;
		case 233 :
			m_missedHumanoidSet.add( obj );
			m_missedFireBrigadeSet.add( obj );
			m_humanoidSet.remove( obj );
			m_fireBrigadeSet.remove( obj );
			break;
		case 234 :
			m_missedHumanoidSet.add( obj );
			m_missedAmbulanceTeamSet.add( obj );
			m_humanoidSet.remove( obj );
			m_ambulanceTeamSet.remove( obj );
			break;
		case 235 :
			m_missedHumanoidSet.add( obj );
			m_missedPoliceForceSet.add( obj );
			m_humanoidSet.remove( obj );
			m_policeForceSet.remove( obj );
			break;
		}
	}
	
	/**
	 * Removes the object from the combined missed set and from the per-kind missed set that
	 * matches its type, without adding it to any visible set.
	 */
	void	removeMissed( MovingObject obj ){
		m_missedHumanoidSet.remove( obj );
		switch( obj.type() ){
		case 232 : m_missedCivilianSet.remove( obj ); break;
		case 233 : m_missedFireBrigadeSet.remove( obj ); break;
		case 234 : m_missedAmbulanceTeamSet.remove( obj ); break;
		case 235 : m_missedPoliceForceSet.remove( obj ); break;
		}
	}
	
}
