package com.mathworks.toolbox.optim;

import com.mathworks.toolbox.optim.widgets.OptimGUIProblemFieldWidget;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the genetic algorithm solver definitions. Their inner classes read and share the outer
 * panels, GUI and models.
 */
public class OptimGUISolvers
{
	private OptimGUIPanels optimGUIPanels;

	private OptimGUI optimGUI;

	private OptimGUIModels models;

	/**
	 * This chooses which option gets the evaluation label. While it is false, the Vectorized
	 * option is labelled.
	 */
	private boolean bHasUseParallel = false;
	
	private class GASolver extends Solver implements OptimGUI.OptionChangedListener
	{
		/**
		   The options that are disabled while the solver is running.
		 */
		Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;

		/**
		 * The constructor reads optimGUIPanels, optimGUI and models from the enclosing instance.
		 * Those fields must be set before a solver is built.
		 */
		private GASolver(String solverName, String solverString, OptimGUIGroup [] solverGroups, OptimGUIGroup [] solverOptionsGroups, String documentationLabel)
		{
			super(solverName, solverString, solverGroups, solverOptionsGroups, "gads", documentationLabel);

			// Do special stuff not handled by the base class constructor
			OptimGUIProblemWidgets pp = optimGUIPanels.getProblemWidgets();
			super.addNonStandardProblemWidgets(pp.getProblemField("garandchoice"));

			// register for option changes we use to do conditional enables
			optimGUI.registerInterestInOptionChanging("PopulationType",this);
			optimGUI.registerInterestInOptionChanging("intcon",this);
			optimGUI.registerInterestInOptionChanging("NonlinConAlgorithm",this);

			// set those options to be disabled while the solver is running
			setOptionsToDisableDuringRun();
		}

		/**
		 * Actions to be done when the solver is selected.
		 */
		private void doSolverChangedActions()
		{ 
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();

			OptimGUIOptionWidgets.OptimGUIOption o = op.getOption("PlotFcns");
			String s =
				"@gaplotbestf "+
				"@gaplotbestindiv "+
				"@gaplotdistance "+
				"@gaplotexpectation "+
				"@gaplotgenealogy "+
				"@gaplotrange "+
				"@gaplotscorediversity "+
				"@gaplotscores "+
				"@gaplotselection "+
				"@gaplotstopping "+
				"@gaplotmaxconstr "+
				"PlotInterval";
			o.solverChangedAction(s);

			// label the parallel or the vectorized option for fitness and constraint function evaluation
			if( bHasUseParallel ) {
				o = op.getOption("GADSUseParallel");
			}
			else {
				o = op.getOption("Vectorized");
			}
			// o now refers to whichever evaluation option was chosen above, so only that option
			// gets the label.
			o.solverChangedAction(OptimGUI.getString("label.evaluateFitnessConstraintFunctions"));

			// update the conditionally enabled options
			enableConditionally();
			
			// blank out these default values
			o = op.getOption("CreationFcn");
			o.solverChangedAction("");
			o = op.getOption("MutationFcn");
			o.solverChangedAction("");
			o = op.getOption("GACrossoverFcn");
			o.solverChangedAction("");
			o = op.getOption("TolCon");
			o.setTextForDefaultRadio("1e-3");
			o = op.getOption("TolFun");
			o.setConditionallyEnabledState(true);

		}

		public void enableConditionally()
		{
			// The order matters. populationTypeChangedAction and intConChangedAction both set
			// InitialPenalty and PenaltyFactor through enablePenaltyAndHybrid, and
			// nonlconAlgChangedAction sets them again, so the NonlinConAlgorithm rule runs last
			// and wins.
			populationTypeChangedAction();
			intConChangedAction();
			nonlconAlgChangedAction();
		}

		private void populationTypeChangedAction()
		{
			String popType = models.getCompleteOptionModelValue("PopulationType");	
			OptimGUIOptionWidgets.OptimGUIOption otc = optimGUIPanels.getOptionWidgets().getOption("TolCon");
			if(!popType.equalsIgnoreCase("custom")&&!popType.equalsIgnoreCase("bitstring"))
				otc.setConditionallyEnabledState(true);
			else
				otc.setConditionallyEnabledState(false);
			enablePenaltyAndHybrid();
		}

		private void nonlconAlgChangedAction()
		{
			String nonlconAlg = models.getCompleteOptionModelValue("NonlinConAlgorithm");	
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption ipo = op.getOption("InitialPenalty");
			OptimGUIOptionWidgets.OptimGUIOption pfo = op.getOption("PenaltyFactor");
			// "[]" is treated the same as "auglag", so both penalty options are enabled when
			// NonlinConAlgorithm has the "[]" value.
			if(nonlconAlg.equals("auglag") 
					|| nonlconAlg.equals("[]")
				)
			{
				ipo.setConditionallyEnabledState(true);
				pfo.setConditionallyEnabledState(true);
			}
			else
			{
				ipo.setConditionallyEnabledState(false);
				pfo.setConditionallyEnabledState(false);
			}
		}

		private void intConChangedAction()
		{
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();
			String intcon = models.getCompleteProblemModelValue("intcon");
			// integerProblem is true exactly when the intcon model value is the literal "[]".
			// Every default text and the NonlinConAlgorithm enable below follow that flag.
			boolean integerProblem = intcon.equals("[]");

			OptimGUIOptionWidgets.OptimGUIOption o = op.getOption("PopulationSize");
			if(integerProblem)
				o.setTextForDefaultRadio(OptimGUI.getString("option.populationSizeDefault"));
			else
				o.setTextForDefaultRadio("max(min(10*numberOfVariables, 100), 40)");
			o = op.getOption("PopInitRange");
			if(integerProblem)
				o.setTextForDefaultRadio("[-10;10]");
			else
				o.setTextForDefaultRadio("[]");

			o = op.getOption("EliteCount");
			if(integerProblem)
				o.setTextForDefaultRadio("0.05*PopulationSize");
			else
				o.setTextForDefaultRadio("0.05*max(min(10*numberOfVariables, 100), 40)");

			enablePenaltyAndHybrid();

			o = op.getOption("NonlinConAlgorithm");
			o.setConditionallyEnabledState(integerProblem);

		}

		/**
		   Updates the state of the penalty and hybrid options fields based on their dependencies.
		 */
		private void enablePenaltyAndHybrid()
		{
			String popType = models.getCompleteOptionModelValue("PopulationType");	
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption ipo = op.getOption("InitialPenalty");
			OptimGUIOptionWidgets.OptimGUIOption pfo = op.getOption("PenaltyFactor");
			OptimGUIOptionWidgets.OptimGUIOption hyo = op.getOption("GAHybridFcn");

			boolean bConstrGas = false;
			// PopulationType "doubleVector" is matched ignoring case, but "[]" must match exactly.
			// Either one enables the penalty and hybrid options; any other type disables all
			// three.
			if (popType.equalsIgnoreCase("doubleVector") 
					|| popType.equals("[]")
				) {
				bConstrGas = true;
			}
			ipo.setConditionallyEnabledState(bConstrGas);
			pfo.setConditionallyEnabledState(bConstrGas);
			hyo.setConditionallyEnabledState(bConstrGas);
		}

		/**
		   Provides access to options that may need to be changed as a result of other
		   option choices.
		 */
		public void optionChanged(String option, Object value)
		{
			// value must be a String, or the cast throws. For PopulationType it must also be
			// non-null, because equalsIgnoreCase is called on it below.
			String ivalue = (String)value;
			if ( option.equals("intcon") )
			{
				intConChangedAction();
			}
			// The custom-type notice is appended before the dependent options are updated. A
			// PopulationType change overwrites the penalty state set by the NonlinConAlgorithm
			// rule.
			if (option.equals("PopulationType") && ivalue.equalsIgnoreCase("custom"))			
			{
				optimGUI.appendResults(
						OptimGUI.getString("msg.gaCustomPopulationTypeInfo"));				
			}

			if ( option.equals("PopulationType") )
			{
				populationTypeChangedAction();
			}

			if ( option.equals("NonlinConAlgorithm") )
			{
				nonlconAlgChangedAction();
			}
		}

		public boolean hasRequiredFields()
		{
			// The messages for missing fields are concatenated, so an empty string reaches
			// displayMissingRequiredFieldsMessage when both fields are filled.
			StringBuffer msg = new StringBuffer("");
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			if ( p.getProblemField("fitnessfcn").isEmpty() )
				msg.append(OptimGUI.getString("error.noFitnessFunction"));
			if ( p.getProblemField("nvars").isEmpty() )
				msg.append(OptimGUI.getString("error.noNumberOfVariables"));

			return OptimGUISolvers.this.displayMissingRequiredFieldsMessage(msg.toString());
		}

		/**
		   Builds the list of options that will need to be disabled when the
		   solver is run.
		 */
		private void setOptionsToDisableDuringRun()
		{
			optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();

			OptimGUIOptionWidgets o = optimGUIPanels.getOptionWidgets();

			optionsToDisableDuringRun.addElement(o.getOption("PopulationType"));
			optionsToDisableDuringRun.addElement(o.getOption("CreationFcn"));
			optionsToDisableDuringRun.addElement(o.getOption("InitialPopulation"));
			optionsToDisableDuringRun.addElement(o.getOption("InitialScores"));
			optionsToDisableDuringRun.addElement(o.getOption("PopInitRange"));
			optionsToDisableDuringRun.addElement(o.getOption("NonlinConAlgorithm"));
		}

		/**
		 * Set enabled/disabled state during a run.
		 */
		public void setEnableDuringRun(boolean enable)
		{
			for(Enumeration e = optionsToDisableDuringRun.elements() ; e.hasMoreElements() ;) {
				OptimGUIOptionWidgets.OptimGUIOption oo = ((OptimGUIOptionWidgets.OptimGUIOption)e.nextElement());
				oo.setEnabled(enable);
			}

			OptimGUIOptionWidgets o = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption vecOpt;
			OptimGUIOptionWidgets.OptimGUIOption parOpt;

			vecOpt = o.getOption("Vectorized");
			parOpt = o.getOption("GADSUseParallel");

			vecOpt.setEnabled(true);
			parOpt.setEnabled(true);
			// handle enable/disable based on problem type
			if ( (enable==false) && !models.getCompleteProblemModelValue("intcon").equals("[]") )
			{
				vecOpt.setEnabled(false);
				parOpt.setEnabled(false);
			}

			// The problem fields, including the random-choice widget added in the constructor,
			// follow the same enable flag as the listed options.
			for(Enumeration ee = allSolverProblemWidgets.elements() ; ee.hasMoreElements() ;) {
				OptimGUIProblemFieldWidget oo = ((OptimGUIProblemFieldWidget)ee.nextElement());
				oo.setEnabled(enable);
			}
		}

		/**
		 * Runs when the solver is selected
		 */
		public void solverSelectedActions(boolean isLinkSolverButton)
		{
			super.solverSelectedActions(isLinkSolverButton);
			doSolverChangedActions();
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			// The field under "garandchoice" must be a GARandChoice, or this cast throws.
			OptimGUIProblemWidgets.GARandChoice garc = (OptimGUIProblemWidgets.GARandChoice)p.getProblemField("garandchoice");
			optimGUIPanels.addToSaveStatePanel(garc.getCheckBox());
		}

		/**
		 * Marks the solver as successfully run and enables the random state field.
		 */
		public void setSolverHasBeenSuccessfullyRun()
		{
			super.setSolverHasBeenSuccessfullyRun();
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			// The random-state field is enabled only after a successful run.
			p.getProblemField("garandchoice").setEnabled(true);
		}
	}

	private class GAMultiObjSolver extends Solver implements OptimGUI.OptionChangedListener
	{
		/**
		   The options that are disabled while the solver is running.
		 */
		Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;

		private GAMultiObjSolver(String solverName, String solverString, OptimGUIGroup [] solverGroups, OptimGUIGroup [] solverOptionsGroups, String documentationLabel)
		{
			super(solverName, solverString, solverGroups, solverOptionsGroups, "gads", documentationLabel);

			// Do special stuff not handled by the base class constructor
			OptimGUIProblemWidgets pp = optimGUIPanels.getProblemWidgets();
			super.addNonStandardProblemWidgets(pp.getProblemField("gamultiobjrandchoice"));

			// register for option changes we use to do conditional enables
			optimGUI.registerInterestInOptionChanging("PopulationType",this);

			// set those options to be disabled while the solver is running
			setOptionsToDisableDuringRun();
		}

		/**
		 * Actions to be done when the solver is selected.
		 */
		private void doSolverChangedActions()
		{
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption o;

			// reset ones that are referring to other options
			o = op.getOption("PopulationSize");
			// These defaults refer to other options, so they are reset each time this solver is
			// selected rather than kept from the previous solver.
			o.solverChangedAction(OptimGUI.getString("option.populationSizeDefault"));
			o = op.getOption("Generations");
			o.solverChangedAction("100*numberOfVariables");
			o = op.getOption("TolFun");
			o.solverChangedAction("1e-4");
			// TolFun is enabled no matter which population type is chosen.
			o.setConditionallyEnabledState(true);
			o = op.getOption("TolCon");
			o.setTextForDefaultRadio("1e-3");
			o = op.getOption("StallGenLimit");
			o.solverChangedAction("100");

			o = op.getOption("PlotFcns");
			String s =
				"@gaplotdistance "+
				"@gaplotgenealogy "+
				"@gaplotpareto "+
				"@gaplotparetodistance "+
				"@gaplotrankhist "+
				"@gaplotscorediversity "+
				"@gaplotselection "+
				"@gaplotspread "+
				"@gaplotstopping "+
				"PlotInterval";
			o.solverChangedAction(s);

			// label the parallel or the vectorized option for fitness function evaluation
			if( bHasUseParallel ) {
				o = op.getOption("GADSUseParallel");
			}
			else {
				o = op.getOption("Vectorized");
			}
			o.solverChangedAction(OptimGUI.getString("label.evaluateFitnessFunctions"));

			// update the conditionally enabled options
			enableConditionally();

			o = op.getOption("CreationFcn");
			o.solverChangedAction("");
			o = op.getOption("MutationFcn");
			o.solverChangedAction("");

			o = op.getOption("GAMultCrossoverFcn");
			o.solverChangedAction("");
		}


		public void enableConditionally()
		{
			populationTypeChangedAction();
		}

		private void populationTypeChangedAction()
		{
			String popType = models.getCompleteOptionModelValue("PopulationType");	
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption tolCon = op.getOption("TolCon");
			OptimGUIOptionWidgets.OptimGUIOption o = op.getOption("MogaHybridFcn");
			// Unlike GASolver, every population type except custom and bitstring enables these,
			// including "[]".
			boolean bConstrGas = true;
			if (popType.equalsIgnoreCase("custom")
					|| popType.equalsIgnoreCase("bitstring")
				) {
				bConstrGas = false;
			}
			o.setConditionallyEnabledState(bConstrGas);
			tolCon.setConditionallyEnabledState(bConstrGas);
		}

		/**
		   Provides access to options that may need to be changed as a result of other
		   option choices.
		 */
		public void optionChanged(String option, Object value)
		{
			String ivalue = (String)value;
			if (option.equals("PopulationType") && ivalue.equalsIgnoreCase("custom")) {
				optimGUI.appendResults(
						OptimGUI.getString("msg.gaCustomPopulationTypeInfo"));				
			}
			if ( option.equals("PopulationType") ) {
				populationTypeChangedAction();
			}
		}

		public boolean hasRequiredFields()
		{
			StringBuffer msg = new StringBuffer("");
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			if ( p.getProblemField("fitnessfcn").isEmpty() )
				msg.append(OptimGUI.getString("error.noFitnessFunction"));
			if ( p.getProblemField("nvars").isEmpty() )
				msg.append(OptimGUI.getString("error.noNumberOfVariables"));

			return OptimGUISolvers.this.displayMissingRequiredFieldsMessage(msg.toString());
		}

		/**
		   Builds the list of options that will need to be disabled when the
		   solver is run.
		 */
		private void setOptionsToDisableDuringRun()
		{
			optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();

			OptimGUIOptionWidgets o = optimGUIPanels.getOptionWidgets();

			optionsToDisableDuringRun.addElement(o.getOption("PopulationType"));
			optionsToDisableDuringRun.addElement(o.getOption("CreationFcn"));
			optionsToDisableDuringRun.addElement(o.getOption("InitialPopulation"));
			optionsToDisableDuringRun.addElement(o.getOption("InitialScores"));
			optionsToDisableDuringRun.addElement(o.getOption("PopInitRange"));
		}

		/**
		 * Set enabled/disabled state during a run.
		 */
		public void setEnableDuringRun(boolean enable)
		{
			// Vectorized and GADSUseParallel are not touched here, unlike in GASolver.
			for(Enumeration e = optionsToDisableDuringRun.elements() ; e.hasMoreElements() ;) {
				OptimGUIOptionWidgets.OptimGUIOption oo = ((OptimGUIOptionWidgets.OptimGUIOption)e.nextElement());
				oo.setEnabled(enable);
			}
			for(Enumeration e = allSolverProblemWidgets.elements() ; e.hasMoreElements() ;) {
				OptimGUIProblemFieldWidget oo = ((OptimGUIProblemFieldWidget)e.nextElement());
				oo.setEnabled(enable);
			}
		}


		/**
		 * Runs when the solver is selected
		 */
		public void solverSelectedActions(boolean isLinkSolverButton)
		{
			super.solverSelectedActions(isLinkSolverButton);

			doSolverChangedActions();

			// add the random state check box to the save state panel
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			// The field under "gamultiobjrandchoice" must be a GARandChoice, or this cast throws.
			OptimGUIProblemWidgets.GARandChoice garc = (OptimGUIProblemWidgets.GARandChoice)p.getProblemField("gamultiobjrandchoice");
			optimGUIPanels.addToSaveStatePanel(garc.getCheckBox());
		}

		public void setSolverHasBeenSuccessfullyRun()
		{
			super.setSolverHasBeenSuccessfullyRun();
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			// The random-state field for this solver is enabled only after a successful run.
			p.getProblemField("gamultiobjrandchoice").setEnabled(true);
		}
	}

}
