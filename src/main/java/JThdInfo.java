import ibm.ics.IcsHttpServletRequest;
import ibm.ics.IcsHttpServletResponse;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.servlet.GenericServlet;

/**
 * This class holds the data and status information about an individual
 * thread running in the Java monitor process.
 *
 */
class JThdInfo
{
  private Thread jThd;                   // Thread object
  private boolean jDie;                  // Die flag
  private IcsHttpServletRequest  jRequest;   // Request object for thread
  private IcsHttpServletResponse jResponse;  // Response object for thread
  private String jClassName;             // Servlet classname for request
  private boolean jBusy;                 // Busy flag for thread
  private Socket jSocket;                // Socket pertaining to thread
  private IcsjMonitor jMonitor;          // Monitoring object
  private GenericServlet jServlet;       // Servlet pertaining to thread
  private static final int BAD_REQTYPE = -1;

  // Sets all fields to their defaults.
  public JThdInfo()
  {
    jDie = false;
    jRequest = null;
    jResponse = null;
    jClassName = null;
    jBusy = false;
    jSocket = null;
    jThd = null;
    jMonitor = null;
    jServlet = null;
  }

  /*-----------------------------------------------------*/
  /* This method will assign the request information to  */
  /* the threads request object.  In turn the response   */
  /* object will also be created and initialized.        */
  /*-----------------------------------------------------*/
  public int AssignThdReqInfo()
  {
    boolean classnamePresent = false;
    int ReqType=BAD_REQTYPE;

try {
    InputStream chkForInInp;
    DataInputStream iStream;
    chkForInInp = jSocket.getInputStream();
    iStream = new DataInputStream ( chkForInInp );
    try {
      ReqType = Integer.parseInt(iStream.readLine() ); 
    } catch (NumberFormatException e) {        
      System.out.println(e);
      return(BAD_REQTYPE);
    }

    if (ReqType == 1) {
      jClassName = iStream.readLine();
      if (jClassName != null && jClassName.length() > 0) {
        classnamePresent = true;
      }

      if (classnamePresent) {
        jRequest = new IcsHttpServletRequest(chkForInInp);
        jResponse = new IcsHttpServletResponse(jSocket,
                             jMonitor.getIcsVersion(),
                             jRequest.getProtocol(),
                             jRequest.getHeader("Connection"));
      } else {
        /*--------------------------------------*/
        /* Set response object so that HTTP_ERR */
        /* can be sent back to client.          */
        /*--------------------------------------*/
        jResponse = new IcsHttpServletResponse(jSocket);
        jResponse.sendError(400);

        ReqType = BAD_REQTYPE;
      }
    }

  } catch (IOException e) {System.out.println(e);
    return(BAD_REQTYPE);}

    /*------------------*/
    /* Return ReqType   */
    /*------------------*/
    return(ReqType);
}
 
  /*--------------------------------------------*/
  /* This method is invoked after the servlet   */
  /* is called to service a request.  The       */
  /* request and response objects for the given */
  /* thread are set to null.                    */
  /*--------------------------------------------*/
  public void ReinitThdInfo()
  {
    jRequest = null;
    jResponse = null;
    jClassName = null;
    jSocket = null;
    jBusy = false;
    jServlet = null;
  }

  /*-------------------------------------------*/
  /* Method returns whether or not a thread is */
  /* busy working on a request.                */
  /*-------------------------------------------*/
  public boolean CheckThdBusy()
  {
    if (jBusy) {
      return(true);
    } else {
      return(false);
    }
  }

  /*-------------------------------------------*/
  /* Method sets the thread to busy and        */
  /* wakes up the thread for servicing.        */
  /*-------------------------------------------*/
  public synchronized void ResumeThd()
  {
    jBusy = true;
    notify();
  }

  /*-------------------------------------------*/
  /* Method sets the thread die flag.          */
  /*-------------------------------------------*/
  public void SetThdDie()
  {
    jDie = true;
  }

  /*-------------------------------------------*/
  /* Method gets the thread die flag.          */
  /*-------------------------------------------*/
  public boolean CheckThdDie()
  {
    if (jDie) {
      return(true);
    } else {
      return(false);
    }
  }

  /*-------------------------------------------*/
  /* Method returns current request objects.   */
  /*-------------------------------------------*/
  public IcsHttpServletRequest GetRequestObject()
  {
    return(jRequest);
  }

  /*-------------------------------------------*/
  /* Method returns current response objects.  */
  /*-------------------------------------------*/
  public IcsHttpServletResponse GetResponseObject()
  {
    return(jResponse);
  }

  /*-------------------------------------------------*/
  /* Method returns the name of the class of servlet */
  /* to be dispatched to service a page request.     */
  /*-------------------------------------------------*/
  public String GetClassname()
  {
    return(jClassName);
  }

  /*-------------------------------------------*/
  /* Method sets or assigns the thread portion */
  /* of the thread.                            */
  /*-------------------------------------------*/
  public void AssignThd(Thread ajThd)
  {
    jThd = ajThd;
  }

  /*-------------------------------------------*/
  /* Method returns the thread object.         */
  /*-------------------------------------------*/
  public Thread GetThd()
  {
    return(jThd);
  }

  /*-------------------------------------------*/
  /* Method sets or assigns the socket portion  */
  /* of the thread.                            */
  /*-------------------------------------------*/
  public void AssignThdSocket(Socket ajSock)
  {
    jSocket = ajSock;
  }

  /*-------------------------------------------*/
  /* Method returns the socket for the thread  */
  /* object.                                   */
  /*-------------------------------------------*/
  public Socket GetThdSocket()
  {
    return(jSocket);
  }

  /*---------------------------------------------*/
  /* Method closes the socket objects and sets   */
  /* the servers thread socket to null.  Once it */
  /* is closed it can not be reused.             */
  /*---------------------------------------------*/
  public void CloseThdSocket()
  {
    try {
      jSocket.close();
    } catch (IOException e) {System.out.println(e);}
    jSocket = null;
  }

  /*-----------------------------------------*/
  /* Method to assign the monitoring object. */
  /*-----------------------------------------*/
  public void SetMonitor(IcsjMonitor ajMon)
  {
    jMonitor = ajMon;
  }

  /*-----------------------------------------*/
  /* Method to return the assigned monitoring*/
  /* object.                                 */
  /*-----------------------------------------*/
  public IcsjMonitor GetMonitor()
  {
    return(jMonitor);
  }

  /*-----------------------------------------*/
  /* Method to set the servlet which will be */
  /* dispatched for this thread.             */
  /*-----------------------------------------*/
  public GenericServlet SetServlet(GenericServlet ajServ)
  {
    jServlet = ajServ;
    return(jServlet);
  }

  /*-----------------------------------------*/
  /* Method get the servlet assigned to this */
  /* thread.                                 */
  /*-----------------------------------------*/
  public GenericServlet GetServlet()
  {
    return(jServlet);
  }
} //END OF CLASS DECLARATION
