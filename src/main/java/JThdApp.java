import ibm.ics.IcsHttpServletResponse;
import ibm.ics.IcsServletContext;
import ibm.ics.IcsServletStub;

import java.io.IOException;
import java.servlet.GenericServlet;
import java.servlet.ServletException;
import java.util.Hashtable;

/**
 * This is the application that runs as a thread and runs independently
 * in the background.  Once dispatched to the page server service may
 * begin.
 *
 */
class JThdApp implements Runnable
{
  JThdInfo jThdData;
  boolean KeepRunning;

  public JThdApp(JThdInfo jThdData)
  {
    this.jThdData = jThdData;
    KeepRunning = true;
  } // end of constructor

  /*--------------------------------------------------------------*/
  /* This is the main part of an application that works in the    */
  /* background and gets dispatched to service a server client    */
  /* request.                                                     */
  /*--------------------------------------------------------------*/
  public void run()
  {
    GenericServlet  ajServlet;
    while (KeepRunning) {
      synchronized (jThdData) {
        while (!jThdData.CheckThdBusy() && !jThdData.CheckThdDie()) {
          try { jThdData.wait(); } catch (InterruptedException e) {System.out.println(e);}
        }
      }

      IcsServletContext gContext = jThdData.GetMonitor().getServletContext();
      /*--------------------------------------------------*/
      /* Make sure thread hasn't been tagged to die then  */
      /* call the servlet to serve the page and clean up  */
      /* the working area for the next thread.            */
      /*--------------------------------------------------*/
      if (jThdData.CheckThdDie()) {
        break;
      } else {
        int ReqType = jThdData.AssignThdReqInfo();
	switch (ReqType) {
	  case 1:
             IcsHttpServletResponse theResp = jThdData.GetResponseObject();
             try {
               String servletName = jThdData.GetClassname();
               synchronized (gContext) {
                 ajServlet = (GenericServlet)gContext.getServlet(servletName);
                 if (ajServlet == null) {
		   Class servletClass = Class.forName(servletName);
                   ajServlet = jThdData.SetServlet((GenericServlet)servletClass.newInstance());
	           IcsServletStub config = new IcsServletStub(gContext, (Hashtable)jThdData.GetMonitor().getServletArgs().get(servletName));
                   ajServlet.init(config);
                   gContext.putServlet(ajServlet, servletName);
                 } else {
                   jThdData.SetServlet(ajServlet);
                 }
               }
		   ajServlet.service(jThdData.GetRequestObject(), theResp);
             } catch (ClassNotFoundException e) 
	       {try {theResp.sendError(404); System.out.println(e);} catch (IOException f) {System.out.println(f);}}
	     catch (InstantiationException e) 
	       {try {theResp.sendError(500); System.out.println(e);} catch (IOException f) {System.out.println(f);}}
	     catch (IllegalAccessException e) 
	       {try {theResp.sendError(401); System.out.println(e);} catch (IOException f) {System.out.println(f);}}
	     catch (ServletException e) { System.out.println(e); }

	     catch (NullPointerException e) { System.out.println(e); }
	     catch (IOException e) { System.out.println(e); }
	     catch (Exception e) { System.out.println(e); }
             jThdData.CloseThdSocket();
             jThdData.ReinitThdInfo();
	     break;
	  case 50:
	  case 75:
	  case 99:
             KeepRunning = false;
	     jThdData.CloseThdSocket();
	     jThdData.GetThd().setPriority(Thread.MAX_PRIORITY);
	     jThdData.GetMonitor().GracefulTerm(ReqType);
	     break;
	  default:
	     jThdData.CloseThdSocket();
             jThdData.ReinitThdInfo();
	     break;
	}
      }
    } // end of while KeepRunning loop
  }
} // end of class declaration
