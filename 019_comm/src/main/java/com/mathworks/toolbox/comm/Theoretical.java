package com.mathworks.toolbox.comm;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.event.ActionEvent;

/**
 * Class Theoretical manages theoretical BER estimation data, where the theoretical
 * BER is plotted for a range of Eb/No values given a specific system configuration.
 */
public class Theoretical extends Analytic
{
  private String channel = "AWGN";
  private String divOrder = "1";
  private String modIndex = "0.5";
  private String demodType = "coherent";
  private String codingMethod = "none";
  private String decisionMethod = "hard";
  private String trellis = "poly2trellis(5, [23 33], 33)";
  private String n = "7";
  private String k = "3";
  private String dmin = "5";
  private String sync = "perfect";
  private String timerr = "0";
  private String phaserr = "0";
  private String kFactor = "0";
  private transient String function;
  /**
   * Seven slots, the largest argument count used (block coding). Only the first "array" entries
   * are sent to MATLAB.
   */
  private transient Object[] arguments = new Object[7];

  /**
   * Creates a theoretical object with default parameters and no frame.
   */
  public Theoretical()
  {
    super(null);
  }

  /**
   * Constructor for the <CODE>Theoretical</CODE> class. Initializes a theoretical
   * object with the parameters that are specified in the <CODE>String[]</CODE>
   * input argument.
   *
   * @param frame          A BERFrame object.
   * @param params         A String array containing the parameters with which the theoretical
   *                       data will be generated.
   */
  public Theoretical(BERFrame frame, String[] params)
  {
    super(frame);
    // The order here must match the params array built in actionPerformed, so a saved row can
    // rebuild this object. At least 18 entries are read.
    int i = 0;
    setEbno(params[i++]);
    setChannel(params[i++]);
    setKFactor(params[i++]);
    setDivOrder(params[i++]);
    setModType(params[i++]);
    setModOrder(params[i++]);
    setModIndex(params[i++]);
    setDataEnc(params[i++]);
    setDemodType(params[i++]);
    setCodingMethod(params[i++]);
    setDecisionMethod(params[i++]);
    setTrellis(params[i++]);
    setN(params[i++]);
    setK(params[i++]);
    setDmin(params[i++]);
    setSync(params[i++]);
    setTimerr(params[i++]);
    setPhaserr(params[i++]);
  }

  /**
   * Sets the type of channel to be employed. The choices are "AWGN", "Rayleigh",
   * or "Rician".
   * @param channel         The type of channel to be used in the simulation. Input
   *                        string must be "AWGN", "Rayleigh", or "Rician".
   */
  public void setChannel(String channel)
  {
    this.channel = channel;
  }

  /**
   * Gets the type of channel to be employed.
   * @return The type of channel to be used in the simulation.
   */
  public String getChannel()
  {
    return channel;
  }

  /**
   * Sets the spatial diversity order. Valid only for the "Rayleigh" channel.
   * @param divOrder        The spatial diversity order.
   */
  public void setDivOrder(String divOrder)
  {
    this.divOrder = divOrder;
  }

  /**
   * Gets the spatial diversity order. Valid only for the "Rayleigh" channel.
   * @return The spatial diversity order.
   */
  public String getDivOrder()
  {
    return divOrder;
  }

  /**
   * Sets the modulation index. Valid only for "CPFSK" modulation.
   * @param modIndex       The modulation index.
   */
  public void setModIndex(String modIndex)
  {
    this.modIndex = modIndex;
  }

  /**
   * Gets the modulation index. Valid only for "CPFSK" modulation.
   * @return The modulation index.
   */
  public String getModIndex()
  {
    return modIndex;
  }

  /**
   * Sets the demodulation type. Valid only for "FSK" modulation. The choices are
   * "coherent" and "noncoherent".
   * @param demodType       The demodulation type. Valid only for 2FSK modulation.
   *                        Input string must be "coherent" or "noncoherent".
   */
  public void setDemodType(String demodType)
  {
    this.demodType = demodType;
  }

  /**
   * Gets the demodulation type. Valid only for "FSK" modulation.
   * @return The demodulation type.
   */
  public String getDemodType()
  {
    return demodType;
  }

  /**
   * Sets the channel coding method. The choices are "none", "conv", and "block".
   * @param codingMethod    The channel coding method.
   */
  public void setCodingMethod(String codingMethod)
  {
    this.codingMethod = codingMethod;
  }

  /**
   * Gets the channel coding method.
   * @return The channel coding method.
   */
  public String getCodingMethod()
  {
    return codingMethod;
  }

  /**
   * Sets the decision method for convolutional coding. The choices are "hard" and
   * "soft".
   * @param decisionMethod  The decision method for conv coding. Input string
   *                        must be "hard" or "soft".
   */
  public void setDecisionMethod(String decisionMethod)
  {
    this.decisionMethod = decisionMethod;
  }

  /**
   * Gets the decision method for conv coding.
   * @return The decision method for convolutional coding.
   */
  public String getDecisionMethod()
  {
    return decisionMethod;
  }

  /**
   * Sets the trellis parameter. Valid only when convolutional channel coding is
   * applied.
   * @param trellis         The trellis parameter.
   */
  public void setTrellis(String trellis)
  {
    this.trellis = trellis;
  }

  /**
   * Gets the trellis parameter. Valid only when convolutional channel coding is
   * applied.
   * @return The trellis parameter.
   */
  public String getTrellis()
  {
    return trellis;
  }

  /**
   * Sets the block length. Valid only when block channel coding is applied.
   * @param n               The block length.
   */
  public void setN(String n)
  {
    this.n = n;
  }

  /**
   * Gets the block length. Valid only when block channel coding is applied.
   * @return The block length.
   */
  public String getN()
  {
    return n;
  }

  /**
   * Sets the message length. Valid only when block channel coding is applied.
   * @param k               The message length.
   */
  public void setK(String k)
  {
    this.k = k;
  }

  /**
   * Gets the message length. Valid only when block channel coding is applied.
   * @return The message length.
   */
  public String getK()
  {
    return k;
  }

  /**
   * Sets the minimum distance. Valid only when block channel coding is applied.
   * @param dmin            The minimum distance.
   */
  public void setDmin(String dmin)
  {
    this.dmin = dmin;
  }

  /**
   * Gets the minimum distance. Valid only when block channel coding is applied.
   * @return The minimum distance.
   */
  public String getDmin()
  {
    return dmin;
  }

  /**
   * Sets the synchronization method. The choices are "perfect", "timing", and "carrier
   * phase".
   * @param sync            The synchronization method.
   */
  public void setSync(String sync)
  {
    this.sync = sync;
  }

  /**
   * Gets the synchronization method.
   * @return The synchronization method.
   */
  public String getSync()
  {
    return sync;
  }

  /**
   * Sets the timing error. Valid only when phase shift keying modulation is applied
   * and the timing error synchronization method is employed.
   * @param timerr          The timing error.
   */
  public void setTimerr(String timerr)
  {
    this.timerr = timerr;
  }

  /**
   * Gets the timing error. Valid only when phase shift keying modulation is applied
   * and the timing error synchronization method is employed.
   * @return The timing error.
   */
  public String getTimerr()
  {
    return timerr;
  }

  /**
   * Sets the carrier phase error. Valid only when phase shift keying modulation is
   * applied and the carrier phase error synchronization method is employed.
   * @param phaserr         The carrier phase error.
   */
  public void setPhaserr(String phaserr)
  {
    this.phaserr = phaserr;
  }

  /**
   * Gets the carrier phase error. Valid only when phase shift keying modulation is
   * applied and the carrier phase error synchronization method is employed.
   * @return The carrier phase error.
   */
  public String getPhaserr()
  {
    return phaserr;
  }

  /**
   * Sets the K-factor. Valid only when a Rician channel is employed.
   * @param kFactor         The K-factor. Input string must be a real number
   *                        greater than or equal 0 or (Inf).
   */
  public void setKFactor(String kFactor)
  {
    this.kFactor = kFactor;
  }

  /**
   * Gets the K-factor. Valid only when a Rician channel is employed.
   * @return The K-factor.
   */
  public String getKFactor()
  {
    return kFactor;
  }

  /**
   * Specifies what action is carried out when the <CODE>Plot</CODE>
   * button is pressed.
   *
   * @param e    The event generated by pressing this button.
   */
  public void actionPerformed(ActionEvent e)
  {
    // Plotting and frame closing stay disabled while MATLAB runs. Every result branch below
    // restores closable; in the plot path it is restored in the inner callback.
    plotButton.setEnabled(false);
    BERFrame.setClosable(false);
    // This snapshot is final and taken before the asynchronous call, so the stored row keeps the
    // values as they were when Plot was pressed.
    final String[] params = {getEbno(), getChannel(), getKFactor(), getDivOrder(), getModType(), getModOrder(), getModIndex(),
      getDataEnc(), getDemodType(), getCodingMethod(), getDecisionMethod(), getTrellis(), getN(), getK(), getDmin(), getSync(),
      getTimerr(), getPhaserr()};

    // The number of leading arguments passed. Entries left in arguments by an earlier call are
    // dropped by the trimming below.
    int array = 0;
 
    arguments[0] = getEbno();
    // Branches are tried in order: Rayleigh, Rician, coded 2- or 4-PSK, PSK with imperfect sync,
    // then AWGN. Comparisons are exact and case-sensitive.
    if (channel.equals("Rayleigh"))
    {
      function = "berfading";
      // Rayleigh gives [ebno, modType, modOrder, divOrder], plus demodType as a fifth argument for
      // FSK.
      array = 4;
      arguments[1] = getModType();
      arguments[2] = getModOrder();
      arguments[3] = divOrder;
      if (getModType().equals("FSK"))
      {
        array = 5;
        arguments[4] = demodType;
      }
    }
    else if (channel.equals("Rician"))
    {
      function = "berfading";
      array = 6;
      // Rician always uses binary PSK with diversity "1", followed by kFactor and phaserr.
      arguments[1] = "PSK";
      arguments[2] = "2";
      arguments[3] = "1";
      arguments[4] = kFactor;
      arguments[5] = phaserr;
    }
    else if (getModType().equals("PSK") && (getModOrder().equals("2") || getModOrder().equals("4")) && !codingMethod.equals("none"))
    {
      function = "bercoding";
      // Slot 2 is the decision method for both coding kinds. Conv gives [ebno, "conv", decision,
      // trellis, M]; block gives [ebno, "block", decision, n, k, dmin, M].
      arguments[2] = decisionMethod;
      if (codingMethod.equals("conv"))
      {
        array = 5;
        arguments[1] = "conv";
        arguments[3] = trellis;
        // An empty trellis is reported before any MATLAB call; this path re-enables the plot
        // button and frame closing.
        if (trellis.length() < 1)
        {
          MJOptionPane.showMessageDialog(BEREstimator.frame, Util.getResources().getString("error.trellis"),
            Util.getResources().getString("error"), MJOptionPane.ERROR_MESSAGE);
          BEREstimator.frame.getEditorPanel().getTheoreticalEditor().focusOnTrellisTextField();
          plotButton.setEnabled(true);
          BERFrame.setClosable(true);
          return;
        }
        arguments[4] = getModOrder();
      }
      else
      {
        array = 7;
        arguments[1] = "block";
        arguments[3] = n;
        arguments[4] = k;
        arguments[5] = dmin;
        arguments[6] = getModOrder();
      }
    }
    else if (getModType().equals("PSK") && !sync.equals("perfect"))
    {
      function = "bersync";
      array = 3;
      // Timing sync passes timerr, and any other sync passes phaserr. Modulation type and order
      // are not sent.
      arguments[1] = sync.equals("timing") ? timerr : phaserr;
      arguments[2] = sync;
    }
    else
    {
      function = "berawgn";
      array = 3;
      arguments[1] = getModType();
      // MSK gives [ebno, "MSK", dataEnc]. PSK adds dataEnc and FSK adds demodType after M, giving
      // 4. CPFSK gives [ebno, "CPFSK", M, modIndex, "1"].
      if (getModType().equals("MSK"))
      {
        arguments[2] = getDataEnc();
      }
      else
      {
        arguments[2] = getModOrder();
        if (getModType().equals("PSK"))
        {
          array = 4;
          arguments[3] = getDataEnc();
        }
        else if (getModType().equals("FSK"))
        {
          array = 4;
          arguments[3] = demodType;
        }
        else if (getModType().equals("CPFSK"))
        {
          array = 5;
          arguments[3] = modIndex;
          arguments[4] = "1";
        }
      }
    }

    Object[] trimmedArguments = new Object[array];
    for (int i = 0; i < array; i++)
    {
      trimmedArguments[i] = arguments[i];
    }
    // Asks for three outputs: a status string, then Eb/No values and BER, or a message and an
    // identifier on failure.
    Util.getMatlab().fevalConsoleOutput("bertool", new Object[] { "calculate", function, trimmedArguments },
      3, new MatlabListener()
      {
        public void matlabEvent(MatlabEvent event)
        {
          // Status 0 is success and 4 is reported with the warning.ctrlc message. Anything else is
          // a MATLAB error.
          if (Matlab.getExecutionStatus(event.getStatus()) == 0)
          {
            String result = (String)((Object[])event.getResult())[0];
            if (result.equals("duplicate"))
            {
              BERFrame.setClosable(true);
              BEREstimator.frame.duplicateParams(event);
            }
            else if (result.equals("unique"))
            {
              // The status bar is left alone while a simulation runs, so its progress text is
              // kept.
              if (!BEREstimator.frame.getIsSimulating())
                BEREstimator.frame.getStatusBar().setText(" ");
              evaledEbno = (double[])((Object[])event.getResult())[1];
              if (evaledEbno.length > 0)
              {
                ber = (double[])((Object[])event.getResult())[2];
                // count rises only after a successful plot, so failed plots do not use up a label
                // number.
                final String label = "theoretical" + count;
                Util.getMatlab().fevalConsoleOutput("bertool", new Object[] { "plot", evaledEbno, ber, label },
                  1, new MatlabListener()
                  {
                    public void matlabEvent(MatlabEvent event)
                    {
                      if (Matlab.getExecutionStatus(event.getStatus()) == 0)
                      {
                        // The plot call returns the line handle as its first element.
                        BEREstimator.frame.getDataViewer().addLine(new Double(((double[])event.getResult())[0]));
                        BEREstimator.frame.getDataViewer().addFit(null);
                        BEREstimator.frame.getDataViewer().addConfidenceInterval(null);
                        BEREstimator.frame.getDataViewer().addData("", Boolean.FALSE, label, getEbno(), ber, "");
                        if (BEREstimator.frame.getDataViewer().getTable().getRowCount() <= 1)
                        {
                          BEREstimator.frame.getDataViewer().getTable().removeRowSelectionInterval(0, 0);
                        }
                        BEREstimator.frame.getDataViewer().addConfLevelEditability(Boolean.FALSE);
                        BEREstimator.frame.getDataViewer().addFitEditability(Boolean.FALSE);
                        BEREstimator.frame.getDataViewer().addExportFlag(Boolean.FALSE);
                        count++;
                        // paramsList gains one entry for each line actually plotted.
                        BEREstimator.frame.getParamsList().add(params);
                        BEREstimator.frame.setSessionSaved(false);
                      }
                      else if (Matlab.getExecutionStatus(event.getStatus()) == 4)
                      {
                        MJOptionPane.showMessageDialog(BEREstimator.frame, Util.getResources().getString("warning.ctrlc"),
                          Util.getResources().getString("warning"), MJOptionPane.INFORMATION_MESSAGE);
                      }
                      else
                      {
                        MJOptionPane.showMessageDialog(BEREstimator.frame, Util.getResources().getString("error.matlabError"),
                          Util.getResources().getString("error"), MJOptionPane.ERROR_MESSAGE);
                      }
                      BERFrame.setClosable(true);
                    }
                  });
              }
              else
              {
                MJOptionPane.showMessageDialog(BEREstimator.frame, Util.getResources().getString("error.emptyEbno"),
                  Util.getResources().getString("error"), MJOptionPane.ERROR_MESSAGE);
                BERFrame.setClosable(true);
                BEREstimator.frame.getEditorPanel().getTheoreticalEditor().focusOnEbnoTextField();
              }
            }
            else
            {
              // The assert is checked only with assertions enabled; otherwise any result other
              // than duplicate or unique is handled as a failure.
              assert result.equals("failed");
              // The message is lowercased so any capitalisation of "ebno" matches. An Eb/No error
              // takes priority over the trellis identifiers in element 2.
              String message = ((String)((Object[])event.getResult())[1]).toLowerCase();
              String text = Util.getResources().getString("error.calculationFailed");
              if (message.indexOf("ebno") >= 0)
              {
                text = Util.getResources().getString("error.ebno");
                BEREstimator.frame.getEditorPanel().getTheoreticalEditor().focusOnEbnoTextField();
              }
              else if (((String)((Object[])event.getResult())[2]).equalsIgnoreCase("invalidTrellis"))
              {
                text = Util.getResources().getString("error.invalidTrellis");
                BEREstimator.frame.getEditorPanel().getTheoreticalEditor().focusOnTrellisTextField();
              }
              else if (((String)((Object[])event.getResult())[2]).equalsIgnoreCase("catastrophicTrellis"))
              {
                text = Util.getResources().getString("error.catastrophicTrellis");
                BEREstimator.frame.getEditorPanel().getTheoreticalEditor().focusOnTrellisTextField();
              }
              MJOptionPane.showMessageDialog(BEREstimator.frame, text, Util.getResources().getString("error"),
                MJOptionPane.ERROR_MESSAGE);
              BERFrame.setClosable(true);
            }
          }
          else if (Matlab.getExecutionStatus(event.getStatus()) == 4)
          {
            MJOptionPane.showMessageDialog(BEREstimator.frame, Util.getResources().getString("warning.ctrlc"),
              Util.getResources().getString("warning"), MJOptionPane.INFORMATION_MESSAGE);
            BERFrame.setClosable(true);
          }
          else
          {
            MJOptionPane.showMessageDialog(BEREstimator.frame, Util.getResources().getString("error.matlabError"),
              Util.getResources().getString("error"), MJOptionPane.ERROR_MESSAGE);
            BERFrame.setClosable(true);
          }
          plotButton.setEnabled(true);
        }
      });
  }
}
