import ibm.ics.IcsHttpServletResponse;
import ibm.ics.IcsServerUtil;
import ibm.ics.IcsServletContext;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.servlet.Servlet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This is the Internet Connection Server for Java Monitor Class.  It
 * is the thread that runs in the background waiting for
 * client requests.
 *
 */
class IcsjMonitor extends Thread
{
  private JThdInfo       jThdPool[];      // Array to hold server threads
  private ServerSocket   jMonSocket;      // Socket connect for listening for clients
  private boolean        KeepRunning;     // I'm still running flag
  private int            maxthds;         // Max Java threads
  private int            sockport;        // Socket port of this server
  private int            IcsSockport;     // Socket port of ICS server
  private InetAddress    localhost;       // This host's inet address
  private ThreadGroup    jThdPoolGrp;     // Thread group
  private int            Termtype;        // Return type of termination
  private String         IcsName = "IBM Internet Connection Server ";
  private Hashtable      jServlets;       // Hashtable for Servlet objects
  private IcsServletContext jContext;     // Servlet context object
  private String         IcsjVersion;     // ICSJ version
  private String         ServletLogPath;  // Path to servlet logging file
  private Hashtable      ServletArgs;     // Hashtable for startup args
  private String         cfgfile;         // Config file to read
  public  static final int MAX_DEFAULT_THREADS = 10;

  /**
   * Entry point: starts the monitor with the config file, ICS port
   * and version given as arguments.
   *
   */
  public static void main(String args[])
  {
    new IcsjMonitor(args[0], Integer.parseInt(args[1]), args[2]);
  }
  /**
   * Constructor which initializes the object.
   *
   */
  public IcsjMonitor(String cfgfile, int icsPort, String version)
  {
    IcsSockport = icsPort;
    IcsjVersion = IcsName + version;
    this.cfgfile = cfgfile;
    start();
    try { join(); } catch (InterruptedException e) {System.out.println(e);}
    System.exit(0);
  } // end of constructor

  /*-----------------------------------------------*/
  /* Run thread in background accepting client     */
  /* requests and setting up the correct servlet.  */
  /*-----------------------------------------------*/
  public void run()
  {
    // Initialize by creating my socket connection
    try
    {
      jMonSocket = new ServerSocket(0, 128);
      sockport = jMonSocket.getLocalPort();
    }
    // error creating socket connection
    catch (IOException e)
    {
      System.out.println(e);
      suspend();
    }

    // error finding my own host and address
    try 
    { 
      localhost = InetAddress.getLocalHost(); 
    } 
    catch (UnknownHostException e) 
    {
      System.out.println(e);
      closeServerSocket();
      suspend();
    }

    if(IcsServerUtil.sendOverPort(sockport, IcsSockport, localhost) < 0)
    {
      closeServerSocket();
      suspend();
    }

    Socket myNewSocket;
    // Loop waiting for client connections
    do
    {
      KeepRunning = true;
      Termtype = 0;
      readConfigFile();
      jServlets = new Hashtable();
      jContext = new IcsServletContext(jServlets, IcsjVersion, ServletLogPath);

      // initialize thread pool
      JThdApp ajApp;
      jThdPoolGrp = new ThreadGroup("ICSJPOOL");
      jThdPool = new JThdInfo[maxthds];
     
      for (int i=0; i < maxthds; ++i) {
        jThdPool[i] = new JThdInfo();
        jThdPool[i].SetMonitor(this);
        ajApp = new JThdApp(jThdPool[i]);
        jThdPool[i].AssignThd(new Thread(jThdPoolGrp, ajApp));
        jThdPool[i].GetThd().start();
      }
      
      // wait on connection from client
      while (KeepRunning)
      {
        try {
          myNewSocket = jMonSocket.accept();

          /*--------------------------------------------------*/
          /* If abnormal termination from the ICS engine then */
          /* just skip over the rest of the code and fall     */
          /* down past the loop.                              */
          /*--------------------------------------------------*/
          if (!KeepRunning) {
            myNewSocket.close();
            break;
          }
          // look for available thread
          if (LookForAvailableThread(myNewSocket)) continue;

          /*--------------------------------------------------*/
          /* No thread was free: read the request type, end   */
          /* on a restart, suspend or stop request, otherwise */
          /* answer with a 503 and drop the connection.       */
          /*--------------------------------------------------*/
          try {
            InputStream chkForInInp = myNewSocket.getInputStream();
            DataInputStream iStream = new DataInputStream(chkForInInp);
            int ReqType = Integer.parseInt(iStream.readLine());
            if (ReqType == 99 || ReqType == 50 || ReqType == 75) {
              myNewSocket.close();
              GracefulTerm(ReqType);
              break;
            }
            if (ReqType == 1) {
              iStream.readFully(new byte[iStream.available()]);
            }
          }
          catch (NumberFormatException e) {
            System.out.println(e);
            myNewSocket.close();
            continue;
          }
          catch (IOException e) {
            System.out.println(e);
            myNewSocket.close();
            continue;
          }
          catch (Exception e) {
            System.out.println(e);
            myNewSocket.close();
            break;
          }

          try {
            new IcsHttpServletResponse(myNewSocket).sendError(503);
            myNewSocket.close();
            continue;
          }
          catch (IOException e) {
            System.out.println(e);
            try {
              myNewSocket.close();
            } catch (IOException f) {System.out.println(f);}
            continue;
          }
          catch (Exception e) {
            System.out.println(e);
            break;
          }
        }
	// error on accepting client request
	catch (IOException e) {
          System.out.println(e);
          break;
        }
        catch (Exception e) {
          System.out.println(e);
          break;
        }
      } // end of while loop waiting for client connections

      /*-----------------------------------------------------------*/
      /* Give the worker threads time to finish; any still alive   */
      /* get their servlet destroyed and are then stopped.         */
      /*-----------------------------------------------------------*/
      if (jThdPoolGrp.activeCount() > 0) {
        int rC = 0;
        for (int i=0; i < maxthds; ++i) {
          Thread ajThd = jThdPool[i].GetThd();
          while ( ajThd.isAlive() && rC < 10 ) {
            try {
              Thread.yield();
              ajThd.join(500);
            } catch (InterruptedException e) {System.out.println(e);}
            ++rC;
          }

          /*------------------------------------------*/
          /* Depending on the termination type we may */
          /* have to execute the destroy method and   */
          /* then stop the thread.                    */
          /*------------------------------------------*/
          if (ajThd.isAlive()) {
            try {
              Thread.yield();
              Servlet ajServlet = jThdPool[i].GetServlet();
              if (ajServlet != null) {
                ajServlet.destroy();
              }
            } catch (Exception e) {System.out.println(e);}

            try {
              Thread.yield();
              ajThd.stop();
            } catch (Exception e) {System.out.println(e);}

            if (jThdPool[i].GetThdSocket() != null) {
              jThdPool[i].CloseThdSocket();
            }
          }
        }
      }

      /*-------------------------------------------------------*/
      /* Close the log file for the servlet context before the */
      /* the Servlets array is destroyed.                      */
      /*-------------------------------------------------------*/
      jContext.closeServletLog();

      /*--------------------------------------------------*/
      /* Run through my hashtable of individual args and  */
      /* clear them before we clear the servlet init      */
      /* arguments.                                       */
      /*--------------------------------------------------*/
      {
        Hashtable workArgs;
        for (Enumeration e2 = ServletArgs.elements(); e2.hasMoreElements();) {
          workArgs = (Hashtable)e2.nextElement();
          workArgs.clear();
        }
        ServletArgs.clear();
      }

      /*-------------------------------------------------------*/
      /* Run through my servlet table and perform a destroy on */
      /* each servlet encountered.                             */
      /*-------------------------------------------------------*/
      {
	for (Enumeration e2 = jServlets.elements(); e2.hasMoreElements();) {
          Servlet ajServlet = (Servlet)e2.nextElement();
          try {
            ajServlet.destroy();
          } catch (Exception e) {System.out.println(e);}
        }
        jServlets.clear();
      }
      /*-----------------------------------------*/
      /* After destroying all the servlets along */
      /* with the threads we can jump back to    */
      /* the beginning of the do loop so the     */
      /* monitor and all its workers start       */
      /* back at the beginning.                  */
      /*-----------------------------------------*/
    } while (Termtype == 50);

    closeServerSocket();

    /*--------------------------------------------*/
    /* If JVM was requested to suspend itself upon*/
    /* completion of the shutdown exit now.       */
    /*--------------------------------------------*/
    if (Termtype == 75) {
      suspend();
    }
  } // end of run thread

  /*-----------------------------------------------*/
  /* Reads the java config file and sets the def-  */
  /* ault values.                                  */
  /*-----------------------------------------------*/
  private void readConfigFile()
  {
    ServletArgs = new Hashtable();
    maxthds = MAX_DEFAULT_THREADS;
    ServletLogPath = null;

    try { 
      int breakout=0;
      int tries=0;
      DataInputStream cFile;
      cFile = new DataInputStream
      (
        new FileInputStream
        (
          cfgfile
        ) 
      );
      while (breakout == 0) {
        String delimString;
        if ((delimString = cFile.readLine()) != null && delimString.compareTo("+") == 0) {
          breakout = 1;
        } else { 
          if (tries < 40) {
            try {
              Thread.sleep(250);
              ++tries;
            } catch (InterruptedException e) {System.out.println(e);
                  closeServerSocket();
                  suspend();}
          } else {
            closeServerSocket();
            suspend();
          }
        }
      }

      String inBuff;

      while ((inBuff = cFile.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(inBuff, " =\t");
        try {
          String keyWrd = st.nextToken();
          if (keyWrd.toLowerCase().equals("maxactivejavathreads")) {
            if (st.hasMoreTokens()) {
              maxthds = Integer.parseInt(st.nextToken());
            }
          } else if (keyWrd.toLowerCase().equals("servletlog")) {
            if (st.hasMoreTokens()) {
              ServletLogPath = st.nextToken();
            } else {
              System.out.println("ServletLog directive not set so there will be no logging.");
            }
          } else if (keyWrd.toLowerCase().equals("servlet")) {
            if (st.hasMoreTokens()) {
              String servletClass = st.nextToken();
              if (st.hasMoreTokens()) {
                if (st.nextToken().equals("{")) {
                  Hashtable servletArgs = new Hashtable();
                  breakout = 0;
                  boolean foundArgs = false;
                  while (breakout == 0 && (inBuff = cFile.readLine()) != null) {
                    st = new StringTokenizer(inBuff, " =\t");
                    try {
                      keyWrd = st.nextToken();
                      if (keyWrd.equals("}")) {
                        breakout = 1;
                      } else {
                        if (st.hasMoreTokens()) {
                          String argVal = st.nextToken();
                          foundArgs = true;
                          servletArgs.put(keyWrd, argVal);
                        } else {
                          System.out.println(" Invalid Servlet directive - arg value missing");
                        }
                      }
                    } catch (NoSuchElementException e) {}
                  }
                  if (breakout == 0 || !foundArgs) {
                    System.out.println(" Invalid Servlet directive -");
                  } else {
                    ServletArgs.put(servletClass, servletArgs);
                  }
                } else {
                  System.out.println(" Invalid Servlet directive - left bracket missing");
                }
              } else {
                System.out.println(" Invalid Servlet directive - left bracket missing");
              }
            } else {
              System.out.println(" Invalid Servlet directive - Servlet name missing");
            }
          }
        } catch (NoSuchElementException e) {}
        catch (NumberFormatException e) {System.out.println(e);}
      }
      cFile.close();
    } catch (FileNotFoundException e) {System.out.println(e);
          closeServerSocket();
          suspend();} 
    catch (IOException e) {System.out.println(e);
          closeServerSocket();
          suspend();}
  } 

  /*------------------------------------------------------*/
  /* Search thread pool for an available thread. If one   */
  /* is found then dispatch a request to the thread. If   */
  /* no thread is available poll again a limited number   */
  /* of times and report whether a thread was assigned.   */
  /*------------------------------------------------------*/
  private boolean LookForAvailableThread(Socket sock)
  {
    int maxWaits = 12;
    int waits = 0;
    int i = 0;
    boolean foundNone = true;
    boolean assignedThd = false;

    while (foundNone && KeepRunning) {
      i = 0;

      while (i < maxthds && !jThdPool[i].CheckThdDie()) {
        if (jThdPool[i].CheckThdBusy()) {
          ++i;
        } else {
	  jThdPool[i].AssignThdSocket(sock);
	  jThdPool[i].ResumeThd();
	  foundNone = false;
          assignedThd = true;
	  break;
	}
      }
      // delay here and give some threads time to complete 
      if (foundNone && KeepRunning) { 
        if (waits <= maxWaits) {
          ++waits;
        	try { Thread.sleep(500); } catch (InterruptedException e) { break; }
        } else {
          break;
        }
      }
    }

    return(assignedThd);
  }

  /*--------------------------------------------*/
  /* Public method callable from within another */
  /* thread.  It shuts down the server threads  */
  /* and then the main monitor itself.          */
  /*--------------------------------------------*/
  public void GracefulTerm(int Type)
  {
    KeepRunning = false;
    Termtype = Type;

    for (int i=0; i < maxthds; ++i) {
      jThdPool[i].SetThdDie();
      if (!jThdPool[i].CheckThdBusy()) {
        jThdPool[i].ResumeThd();
      }
    }

    // connect to our own socket so the blocked accept returns
    try {
      Socket ajSock;
      ajSock = new Socket(this.localhost, this.sockport);
      ajSock.close();
    } catch (IOException e) {System.out.println(e);}
  }

  public String getIcsVersion() {
    return(IcsjVersion);
  }

  public IcsServletContext getServletContext() {
    return(jContext);
  }

  public Hashtable getServletArgs() {
    return(ServletArgs);
  }

  public String getServletLogPath() {
    return(ServletLogPath);
  }

  public void closeServerSocket() {
    try { 
      jMonSocket.close(); 
    } catch (IOException e) {System.out.println(e);} 
  }
} // end of class declaration
