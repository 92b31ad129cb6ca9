package com.mathworks.toolbox.optim;

import java.util.Vector;

import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.ProblemPanelRow;

// This class creates and holds the group objects that define each solver.
// (A solver method name and the groups it contains.)

public class OptimGUISolvers
{
    /**
     * This flag decides, in the ga, gamultiobj and patternsearch builders, whether the user
     * function evaluation group offers GADSUseParallel with a parallel help tag or Vectorized with
     * the default tag. Each builder reads it once, so it must already hold its final value when
     * the builder runs. A later change does not alter solvers already built. It defaults to false,
     * which gives the Vectorized layout.
     */
    private boolean bHasUseParallel = false;

    /**
     * Every create method reads this first to get the problem widgets. It must therefore be set
     * before any of them is called, or the call fails with a NullPointerException.
     */
    private OptimGUIPanels optimGUIPanels; // Reference to main optimization GUI panel class

    /**
     * Builds lsqnonneg with one problem group holding the PRCD row and two option groups using
     * TolX and DisplayV4. Its help tag is fixed and does not depend on bHasUseParallel.
     */
    private void createLsqnonnegSolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();
        // Problem groups receive a title already resolved through OptimGUI.getString. The option
        // groups below receive the raw "optionButton..." key instead. Keep that difference when
        // adding groups of either kind.
        vProblemGroups.addElement(
        	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
        	       new ProblemPanelRow[] {
        	    		  problemWidgets.getProblemPanelRow("PRCD")
        	       }));

        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        // The array is sized from the vector, so copyInto fills it exactly; a shorter array would
        // make copyInto throw IndexOutOfBoundsException. The array keeps the order in which the
        // groups were added. Here that is one group, so the length is 1.
        vProblemGroups.copyInto(probgroups);

        // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // STOPPING CRITERIA
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        			"TolX" }));

        // DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
        			new String[] {
        				"DisplayV4" }));

        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // Two option groups were added, so optiongroups has length 2, with stopping criteria at
        // index 0 and the display group at index 1.
        vOptionGroups.copyInto(optiongroups);

        // Create the lsqnonneg solver

        new LsqnonnegSolver("lsqnonneg",
                        "lsqnonneg - " + OptimGUI.getString("choice.lsqnonneg"),
                        probgroups,
                        optiongroups,
                        "csh_lsqnonneg");
    }

    /**
     * Builds ga. Its problem group ends with PRIntCon, and its option groups end with the user
     * function evaluation group chosen by bHasUseParallel.
     */
    private void createGASolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();
        vProblemGroups.addElement(
        	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
        	       new ProblemPanelRow[] {
        	        problemWidgets.getProblemPanelRow("PRfitnessfcn"),
        	        problemWidgets.getProblemPanelRow("PRnvars"),
        	        problemWidgets.getProblemPanelRow("PRSeparator1"),
        	        problemWidgets.getProblemPanelRow("PRConstraintLabel"),
        	    	problemWidgets.getProblemPanelRow("PRLinInEqu"),
        	    	problemWidgets.getProblemPanelRow("PRLinEqu"),
        	    	problemWidgets.getProblemPanelRow("PRBounds"),
        	    	problemWidgets.getProblemPanelRow("PRNonLinCon"),
        	    	problemWidgets.getProblemPanelRow("PRIntCon")
        	       }));

        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        vProblemGroups.copyInto(probgroups);

        // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // POPULATION OPTIONS
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.Population",
        		new String[] {
        			"PopulationType",
        			"PopulationSize",
        			"CreationFcn",
        			"InitialPopulation",
        			"InitialScores",
        			"PopInitRange"
        		}));

        // FITNESS SCALING OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.FitnessScaling",
       	       new String[] {
       	    	   "FitnessScalingFcn"
       	       }));

        // SELECTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Selection",
       	       new String[] {
       	    	   "GaSelectionFcn"
       	       }));

        // REPRODUCTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Reproduction",
       	       new String[] {
       	    	   "EliteCount",
       	    	   "CrossoverFraction"
       	       }));

        // MUTATION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Mutation",
       	       new String[] {
       	    	   "MutationFcn"
       	       }));

        // CROSSOVER OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Crossover",
       	       new String[] {
       	    	   "GACrossoverFcn"
       	       }));

        // MIGRATION OPTIONS
       	vOptionGroups.addElement(
       		new OptimGUIGroup("optionButton.Migration",
       			new String[] {
       				"MigrationDirection",
       				"MigrationFraction",
       				"MigrationInterval"
       			}));


        // Constraint Parameters
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.ConstraintParameters",
       		   new String[] {
       			  "NonlinConAlgorithm",
       	    	   "InitialPenalty",
       	    	   "PenaltyFactor"
       	       }));


       // HYBRID FUNCTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Hybrid",
       	       new String[] {
       	    	   "GAHybridFcn"
       	       }));

        // STOPPING CRITERIA
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        			"Generations",
        			"TimeLimit",
        			"FitnessLimit",
        			"StallGenLimit",
     	            "StallTimeLimit",
     	            "StallTest",
     	            "TolFun",
     	            "TolCon"
        		}));

        // PLOT FUNCTIONS
    	vOptionGroups.addElement(
    		new OptimGUIGroup("optionButton.Plots",
    			new String[] {
    				"PlotFcns" }));

        // OUTPUT FUNCTION
        vOptionGroups.addElement(
            new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {
                        "OutputFcns" }));


       	// DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
        			new String[] {
        				"DisplayV7" }));

        // user function evaluation
        String helpTag = "csh_gatool";
        // Only this last option group and the help tag depend on the flag; all earlier groups are
        // the same either way. With the default false, ga ends with the Vectorized group and keeps
        // the help tag "csh_gatool".
        if ( bHasUseParallel )
        {
        	// The help tag and the group are switched in the same branch, so a parallel tag always
        	// comes with GADSUseParallel and the default tag always comes with Vectorized.
        	helpTag = "csh_gaparallel";
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"GADSUseParallel" }));
        }
        else
        {
            // Both branches append exactly one group, so optiongroups has the same length
            // whichever way the flag is set.
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"Vectorized"
            				}));
        }



        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // ga adds thirteen groups before the flag-dependent one, so optiongroups always has length
        // 14.
        vOptionGroups.copyInto(optiongroups);

        // Create the ga solver

        new GASolver("ga",
                        "ga - " + OptimGUI.getString("choice.ga"),
                        probgroups,
                        optiongroups,
                        helpTag);

    }


    /**
     * Builds gamultiobj. Compared with ga, it has no fitness scaling group, Reproduction lacks
     * EliteCount, and stopping criteria lack StallTest. A multiobjective settings group stands
     * where ga has constraint parameters. Selection, crossover and hybrid use the
     * MogaSelectionFcn, GAMultCrossoverFcn and MogaHybridFcn keys.
     */
    private void createGAMultiObjSolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();
        // These are the same rows as ga's problem group except PRIntCon, which is not offered
        // here.
        vProblemGroups.addElement(
        	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
        	       new ProblemPanelRow[] {
        	        problemWidgets.getProblemPanelRow("PRfitnessfcn"),
        	        problemWidgets.getProblemPanelRow("PRnvars"),
        	        problemWidgets.getProblemPanelRow("PRSeparator1"),
        	        problemWidgets.getProblemPanelRow("PRConstraintLabel"),
        	    	problemWidgets.getProblemPanelRow("PRLinInEqu"),
        	    	problemWidgets.getProblemPanelRow("PRLinEqu"),
        	    	problemWidgets.getProblemPanelRow("PRBounds"),
        	    	problemWidgets.getProblemPanelRow("PRNonLinCon")
        	       }));


        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        vProblemGroups.copyInto(probgroups);

        // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // POPULATION OPTIONS
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.Population",
        		new String[] {
        			"PopulationType",
        			"PopulationSize",
        			"CreationFcn",
        			"InitialPopulation",
        			"InitialScores",
        			"PopInitRange"
        		}));


        // SELECTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Selection",
       	       new String[] {
       	    	   "MogaSelectionFcn"
       	       }));


        // REPRODUCTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Reproduction",
       	       new String[] {
       	    	   "CrossoverFraction"
       	       }));

        // MUTATION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Mutation",
       	       new String[] {
       	    	   "MutationFcn"
       	       }));

        // CROSSOVER OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Crossover",
       	       new String[] {
       	    	   "GAMultCrossoverFcn"
       	       }));

        // MIGRATION OPTIONS
       	vOptionGroups.addElement(
       		new OptimGUIGroup("optionButton.Migration",
       			new String[] {
       				"MigrationDirection",
       				"MigrationFraction",
       				"MigrationInterval"
       			}));


        // Multiobjective Problem Settings
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.MultiobjectiveProblemSettings",
       		   new String[] {
       	    	   "DistanceMeasureFcn", "ParetoFraction"
       	       }));


       // HYBRID FUNCTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Hybrid",
       	       new String[] {
       	    	   "MogaHybridFcn"
       	       }));

        // STOPPING CRITERIA
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        			"Generations",
        			"TimeLimit",
        			"FitnessLimit",
        			"StallGenLimit",
     	            "StallTimeLimit",
     	            "TolFun",
     	            "TolCon"
        		}));

        // PLOT FUNCTIONS
    	vOptionGroups.addElement(
    		new OptimGUIGroup("optionButton.Plots",
    			new String[] {
    				"PlotFcns" }));

        // OUTPUT FUNCTION
        vOptionGroups.addElement(
            new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {
                        "OutputFcns" }));


       	// DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
        			new String[] {
        				"DisplayV7" }));


        // user function evaluation
        String helpTag = "csh_mogatool";
        if ( bHasUseParallel )
        {
        	// As in ga, the tag and the group change together, giving either "csh_mogaparallel"
        	// with GADSUseParallel or "csh_mogatool" with Vectorized.
        	helpTag = "csh_mogaparallel";
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"GADSUseParallel" }));
        }
        else
        {
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"Vectorized"
            				}));
        }

        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // gamultiobj adds eleven groups before the flag-dependent one, so optiongroups always has
        // length 12.
        vOptionGroups.copyInto(optiongroups);

        // Create the gamultiobj solver

        new GAMultiObjSolver("gamultiobj",
                        "gamultiobj - " + OptimGUI.getString("choice.gamultiobj"),
                        probgroups,
                        optiongroups,
                        helpTag);

    }



    /**
     * Builds patternsearch. Its problem rows begin with PRObjective and PRStartPointTF rather than
     * ga's PRfitnessfcn and PRnvars. Its help tag and last option group follow bHasUseParallel in
     * the same way as ga.
     */
    private void createPatternSearchSolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();
        vProblemGroups.addElement(
        	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
        	       new ProblemPanelRow[] {
        			problemWidgets.getProblemPanelRow("PRObjective"),
        			problemWidgets.getProblemPanelRow("PRStartPointTF"),
        			problemWidgets.getProblemPanelRow("PRSeparator1"),
        	        problemWidgets.getProblemPanelRow("PRConstraintLabel"),
        	    	problemWidgets.getProblemPanelRow("PRLinInEqu"),
        	    	problemWidgets.getProblemPanelRow("PRLinEqu"),
        	    	problemWidgets.getProblemPanelRow("PRBounds"),
        	    	problemWidgets.getProblemPanelRow("PRNonLinCon")
        	       }));

        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        vProblemGroups.copyInto(probgroups);

        // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // POLL OPTIONS
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.Poll",
        		new String[] {
        			"PollMethod",
        			"CompletePoll",
        			"PollingOrder"
        		}));


        // SEARCH METHOD OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Search",
       	       new String[] {
       	    	   "CompleteSearch",
       	    	   "SearchMethod"
       	       }));

        // MESH OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Mesh",
       	       new String[] {
       	    	   "InitialMeshSize",
       	    	   "MaxMeshSize",
       	    	   "MeshAccelerator",
       	    	   "MeshRotate",
       	    	   "ScaleMesh",
       	    	   "MeshExpansion",
       	    	   "MeshContraction"
       	       }));


        // Constraint Parameters
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.ConstraintParameters",
       		   new String[] {
       	    	   "InitialPenalty",
       	    	   "PenaltyFactor",
       	    	   "TolBind"
       	       }));


        // CACHE OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Cache",
       	       new String[] {
       	    	   "Cache",
       	    	   "CacheTol",
       	    	   "CacheSize"
       	       }));

        // STOPPING CRITERIA
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        			"TolMesh",
        			"MaxIter",
        			"MaxFunEvals",
        			"TimeLimit",
        			"TolX",
        			"TolFun",
        			"TolCon"
        		}));

        // PLOT FUNCTIONS
    	vOptionGroups.addElement(
    		new OptimGUIGroup("optionButton.Plots",
    			new String[] {
    				"PlotFcns" }));

        // OUTPUT FUNCTION
        vOptionGroups.addElement(
            new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {
                        "OutputFcns" }));


        // DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
        			new String[] {
        				"DisplayV7" }));

        // user function evaluation
        String helpTag = "csh_psearchtool";
        if ( bHasUseParallel )
        {
        	// As in ga, the tag and the group change together, giving either "csh_psearchparallel"
        	// with GADSUseParallel or "csh_psearchtool" with Vectorized.
        	helpTag = "csh_psearchparallel";
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"GADSUseParallel" }));
        }
        else
        {
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"Vectorized"
            				}));
        }


        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // patternsearch adds nine groups before the flag-dependent one, so optiongroups always has
        // length 10.
        vOptionGroups.copyInto(optiongroups);

        // Create the PatternSearch solver

        new PatternSearchSolver("patternsearch",
                        "patternsearch - " + OptimGUI.getString("choice.ps"),
                        probgroups,
                        optiongroups,
                        helpTag);
    }

    /**
     * Builds quadprog. Its help tag is fixed, and its display group pairs DisplayV9 with
     * Diagnostics.
     */
    private void createQuadprogSolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();


        // This first problem group has an empty title and holds only the algorithm row. As a
        // result, quadprog's probgroups has two entries: this untitled group first, then the
        // titled problem group.
        vProblemGroups.addElement(
              new OptimGUIGroup("" ,
               new ProblemPanelRow[] {
                    problemWidgets.getProblemPanelRow("PRQuadprogAlg")
               }));

        // This is the titled problem group. PRSeparator2 divides the constraint rows from the
        // start point row, and the rows keep the order listed.
        vProblemGroups.addElement(
      	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
      	               new ProblemPanelRow[] {
      	    	            problemWidgets.getProblemPanelRow("PRHF"),
      	                    problemWidgets.getProblemPanelRow("PRSeparator1"),
      	                    problemWidgets.getProblemPanelRow("PRConstraintLabel"),
      	                    problemWidgets.getProblemPanelRow("PRLinInEqu"),
      	                    problemWidgets.getProblemPanelRow("PRLinEqu"),
      	                    problemWidgets.getProblemPanelRow("PRBounds"),
      	                    problemWidgets.getProblemPanelRow("PRSeparator2"),
      	                    problemWidgets.getProblemPanelRow("PRStartPointWithRadio")
      	       }));
        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        // Two groups were added above, so probgroups has length 2.
        vProblemGroups.copyInto(probgroups); // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // STOPPING CRITERIA
        vOptionGroups.addElement(
            new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        			"MaxIter" ,
        			"TolX" ,
        			"TolFun",
     	            "TolCon"
        		}));

        // quadprog's option groups are ordered as stopping criteria, then user supplied
        // derivatives, algorithm settings, inner iterative stopping criteria and display.
        // optiongroups keeps that order at indices 0 to 4.
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
        				new String[] {
        					"HessMult"}));

        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.AlgorithmSettings",
        				new String[] {
        					"PrecondBandWidth",
        					"TypicalX"}));

        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
        				new String[] {
        					"MaxPCGIter",
        					"TolPCG"}));

        // DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
          		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
          			new String[] {
          				"DisplayV9",
          				"Diagnostics"
          			}));

        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        vOptionGroups.copyInto(optiongroups);

        // quadprog is the only solver here given a RunInfo, and it is built with false, which
        // marks its runs as not allowed to be paused. The other solvers use a five-argument
        // constructor without one.
        new QuadprogSolver("quadprog",
                "quadprog - " + OptimGUI.getString("choice.quadprog"),
                probgroups,
                optiongroups,
                "csh_quadprog",
                new RunInfo(false));
    }


    /**
     * Builds simulannealbnd. Bounds are the only constraint row, and the help tag is fixed. Its
     * hybrid group uses the same GAHybridFcn key as ga, together with HybridInterval.
     */
    private void createSimulAnnealBndSolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();
        // Unlike ga and patternsearch, no linear or nonlinear constraint rows appear after the
        // constraint label, only PRBounds.
        vProblemGroups.addElement(
        	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
        	       new ProblemPanelRow[] {
        				problemWidgets.getProblemPanelRow("PRObjective"),
                        problemWidgets.getProblemPanelRow("PRStartPointTF"),
                        problemWidgets.getProblemPanelRow("PRSeparator1"),
        	    	   problemWidgets.getProblemPanelRow("PRConstraintLabel"),
        	    	   problemWidgets.getProblemPanelRow("PRBounds")

                    }));

        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        vProblemGroups.copyInto(probgroups);

        // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // STOPPING CRITERIA
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        		    "MaxIter",
        			"MaxFunEvals",
        			"TimeLimit",
        			"TolFun",
        			"ObjectiveLimit",
        			"StallIterLimit"
        		}));

        // ANNEALING OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.AnnealingParameters",
       	                    new String[] {
        			"AnnealingFcn",
        			"ReannealInterval",
        			"TemperatureFcn",
        			"InitialTemperature"
        		}));

     // Acceptance criteria
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.AcceptanceCriteria",
       	                    new String[] {
        			"SAAcceptanceFcn" }));

     // PROBLEM TYPE
        vOptionGroups.addElement(
               new OptimGUIGroup("optionButton.ProblemType",
       	                    new String[] {
        			               "DataType" }));

      // HYBRID FUNCTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Hybrid",
       	       new String[] {
       	    	   "GAHybridFcn",
       	    	    "HybridInterval"
       	       }));

      // PLOT FUNCTIONS
    	vOptionGroups.addElement(
    		new OptimGUIGroup("optionButton.Plots",
    			new String[] {
    				"PlotFcns" }));

        // OUTPUT FUNCTION
        vOptionGroups.addElement(
            new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {
                        "OutputFcns" }));

       	// DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
        			new String[] {
        				"DisplayV7",
        				"DisplayInterval"
        			}));

        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // Eight option groups were added, so optiongroups has length 8, from stopping criteria at
        // index 0 to display at index 7.
        vOptionGroups.copyInto(optiongroups);

        // Create the simulannealbnd solver

        new SimulAnnealBndSolver("simulannealbnd",
                        "simulannealbnd - " + OptimGUI.getString("choice.sa"),
                        probgroups,
                        optiongroups,
                        "csh_satool");

    }

	// class that holds information about the current run
	public class RunInfo
	{
		boolean bAllowRunToBePaused;

		/**
		 * RunInfo is an inner class, not a static one, so every instance needs an enclosing
		 * OptimGUISolvers. createQuadprogSolver supplies it implicitly through this.
		 */
		public RunInfo(boolean bAllowRunToBePaused )
		{
			this.bAllowRunToBePaused = bAllowRunToBePaused;
		}

		/**
		 * The field is not final, so code in this package can change it after construction. This
		 * method returns its current value.
		 */
		public boolean getAllowRunToBePaused()
		{
			return bAllowRunToBePaused;
		}

	}



}
