/*
 * Reads seven agent counts and optional connection settings from the command line into static
 * fields. It then constructs that many controllers of each kind, all sharing the same host, port
 * and GIS flag, and finally hands control to Controller.go(). parseArgs must run first, because
 * the construction loops read the counts and settings it fills in.
 */
package rescue;

import java.net.InetAddress;

final class Main{
	
	/**
	 * Set by parseArgs before any controller is built; the defaults are localhost, port 6000 and
	 * GIS not ignored.
	 */
	static InetAddress m_address;
	static int m_port;
	static boolean m_ignoreGIS;

	/**
	 * Indices into m_num in the order the counts appear on the command line; NUM_KIND is both the
	 * number of kinds and the length of m_num.
	 */
	static final int NUM_CV=0, NUM_FB=1, NUM_FS=2, NUM_AT=3, NUM_AC=4, NUM_PF=5, NUM_PO=6, NUM_KIND=7;
	static	int[]	m_num=new int[NUM_KIND];
	static	int	numOfCivilian(){return m_num[NUM_CV];}
	static	int	numOfFireBrigade(){return m_num[NUM_FB];}
	static	int	numOfFireStation(){return m_num[NUM_FS];}
	static	int	numOfAmbulanceTeam(){return m_num[NUM_AT];}
	static	int	numOfAmbulanceCenter(){return m_num[NUM_AC];}
	static	int	numOfPoliceForce(){return m_num[NUM_PF];}
	static	int	numOfPoliceOffice(){return m_num[NUM_PO];}
	/**
	 * Sum of all seven counts, added up by parseArgs after the counts are parsed.
	 */
	static int m_totalNum=0;

	public static void main( String[] args ){

		parseArgs(args);

		// Kinds are built in index order: every civilian controller first, then fire brigades, and
		// so on down to police offices.
		for(int i=0;i<numOfCivilian();++i){new CivilianController( m_address, m_port, m_ignoreGIS );}
		for(int i=0;i<numOfFireBrigade();++i){new FireBrigadeController( m_address, m_port, m_ignoreGIS );}
		for(int i=0;i<numOfFireStation();++i){new FireStationController( m_address, m_port, m_ignoreGIS );}
		for(int i=0;i<numOfAmbulanceTeam();++i){new AmbulanceTeamController( m_address, m_port, m_ignoreGIS );}
		for(int i=0;i<numOfAmbulanceCenter();++i){new AmbulanceCenterController( m_address, m_port, m_ignoreGIS );}
		for(int i=0;i<numOfPoliceForce();++i){new PoliceForceController( m_address, m_port, m_ignoreGIS );}
		for(int i=0;i<numOfPoliceOffice();++i){new PoliceOfficeController( m_address, m_port, m_ignoreGIS );}

		// Runs only after every controller of every kind has been constructed.
		Controller.go();
		
	}
	
	/**
	 * Arguments are positional. For example, "5 2 1 3 1 2 1 host 7000 -i" gives 5 civilians
	 * through 1 police office, then host "host", port 7000 and ignored GIS. A non-numeric count or
	 * port, or an unresolvable host name, lands in the catch, which prints the usage text and
	 * exits with status 1.
	 */
	static void parseArgs( String[] args ){
		try{
			m_address = InetAddress.getByName( "localhost" );
			m_port = 6000;
			m_ignoreGIS = false;
			
			// With fewer than seven arguments the counts cannot all be read, so the program stops
			// here.
			if( args.length>=NUM_KIND ){
				for(int i=0;i<NUM_KIND;++i){m_num[i] = Integer.parseInt( args[i] );}
			}else{
				printUsage();
				System.exit(1);
			}
			for(int i=0;i<m_num.length;++i){m_totalNum+=m_num[i];}
			// Each optional argument is read only if the one before it is present: args[7] is the
			// host, args[8] the port and args[9] the flag. A tenth argument other than "-i" leaves
			// m_ignoreGIS false.
			if ( args.length < 8 ) return;
			m_address = InetAddress.getByName( args[7] );
			if ( args.length < 9 ) return;
			m_port = Integer.parseInt( args[8] );
			if ( args.length < 10 ) return;
			if ( args[9].equals( "-i" ) ) m_ignoreGIS = true;
			// More than ten arguments is rejected, even after every earlier field has been set.
			if ( args.length > 10 ) {
				printUsage();
				System.exit(1);
			}
		}catch( Exception e ){
			printUsage();
			System.exit(1);
		}
	}

	static void printUsage() {
		System.err.println( "usage: java rescue.Main cv fb fs at ac pf po [ hostname [ port [ -i ] ] ]" );
		System.err.println( "    cv : number of Civilian agents" );
		System.err.println( "    fb : number of FireBrigade agents" );
		System.err.println( "    fs : number of FireStation agents" );
		System.err.println( "    at : number of AmbulanceTeam agents" );
		System.err.println( "    ac : number of AmbulanceCenter agents" );
		System.err.println( "    pf : number of PoliceForce agents" );
		System.err.println( "    po : number of PoliceOffice agents" );
		System.err.println( "    hostname : name of kernel host (defalut : localhost)" );
		System.err.println( "    port     : kernel port (default : 6000)" );
		System.err.println( "    -i       : Agents ignore GIS datas (default : don't ignore)" );
	}
}
