package com.mathworks.toolbox.compiler;

import javax.swing.ImageIcon;

// This class contains the definitions of the project tree.
public class ProjectDefinitions 
{
	/**
	 * Root of the tree. It is assigned once in the private constructor, so every caller of
	 * getInstance sees the same tree.
	 */
	public final Projects projects;

	
    //Singleton
	private static ProjectDefinitions m_sInstance = null;

	/**
	 * Builds the tree on the first call and returns that same instance on every later call.
	 */
	public static ProjectDefinitions getInstance() 
	{
		if ( m_sInstance == null )
			m_sInstance = new ProjectDefinitions();
		return m_sInstance;
	}

	/**
	 * Builds a fixed three-level tree: the root, one product category, then products that hold
	 * targets. Each target holds its file categories. Display names are looked up by key in
	 * Utils.sRes.
	 */
	private ProjectDefinitions() 
	{
		// Instantiate.
		// -----------------------------------------------------

		//Top of the tree
		projects = new Projects(Utils.sRes.getString("ProjectDefn.all"));

		//The second level of the tree
		ProductCategory p0 = new ProductCategory(Utils.sRes.getString("ProjectDefn.depPrj"), null); 
		// Every product hangs off this single category. ProjectLayout lists the children of a
		// ProductCategory.
		projects.add(p0);

		//The third level of the tree
		Product p1 = new Product("MATLAB Compiler", "Compiler", null);
		p0.add(p1);

		// Build the project tree.
		// -----------------------------------------------------

		/**
		 * Define a project target and a standalone icon.  
		 */
		Target prj11 =
			new Target(
				Utils.sRes.getString("ProjectDefn.main"),
				new ImageIcon(
					(targetClass == null ? (targetClass = loadClass("com.mathworks.toolbox.compiler.Target")) : targetClass).getResource(
						"/com/mathworks/toolbox/compiler/images/compiler_standalone48.gif")),
				"main", 0, "exe");
		// The icon above is loaded through targetClass, which the conditional expression fills on
		// first use so later targets reuse the same Class. The leading slash makes getResource
		// resolve the path from the classpath root, not from the package of Target. If an image is
		// absent, getResource returns null and the ImageIcon constructor throws.
		p1.add(prj11);
		// Attaching a target to its product and registering it with Target.addTarget are separate
		// calls, and both are made here.
		Target.addTarget(prj11);

		// Add the main function category. 
		Category cat1 = new Category(
				"Main Function", 1, 1,	1, false, 
				Utils.sRes.getString(
			"Category.mainTip"), null); 
		prj11.add(cat1);
		// Each target gets its categories in the same order: the function or class category first,
		// then Other Files, then C/C++ Files. C and CPP are accepted here as well as in the C/C++
		// category.
		cat1.addFileTypesAllowed("MLEXES"); 
		cat1.addFileTypesAllowed("C");    
		cat1.addFileTypesAllowed("CPP");
		cat1.addFileFilter(FileFilters.MLEXES);
		cat1.addFileFilter(FileFilters.C_CPPFILES);

		// Add the other file category.
		Category otherCat = new Category(
				"Other Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.otherTip"), null); 
		prj11.add(otherCat);
		// The type "All" together with the ALLFILES filter lets this category accept any file.
		otherCat.addFileTypesAllowed("All");
		otherCat.addFileFilter(FileFilters.ALLFILES);
		
		// Add the C/C++ file category.
		Category cCat = new Category(
				"C/C++ Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.cfilesTip"), null); 	
		prj11.add(cCat);
		cCat.addFileTypesAllowed("C");
		cCat.addFileTypesAllowed("CPP");
		cCat.addFileFilter(FileFilters.C_CPPFILES);

		
		
		/**
		 * Define a project target and an icon for C library.  
		 */
		Target prj12 =
			new Target(
				Utils.sRes.getString("ProjectDefn.clib"),
				new ImageIcon(
					(targetClass == null ? (targetClass = loadClass("com.mathworks.toolbox.compiler.Target")) : targetClass).getResource(
						"/com/mathworks/toolbox/compiler/images/compiler_c48.gif")),
				"lib", 0, "lib");
		p1.add(prj12); 
		Target.addTarget(prj12);
		
		// Add the exported function category. 
		Category cat2 = new Category(
				"Exported Function", 1, Integer.MAX_VALUE,	1, false, 
				Utils.sRes.getString(
			"Category.exportedTip"), null); 
		prj12.add(cat2);
		cat2.addFileTypesAllowed("MLEXES"); 
		cat2.addFileFilter(FileFilters.MLEXES);

		// Add the other file category.
		otherCat = new Category(
				"Other Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.otherTip"), null); 
		// otherCat and cCat are reused as variables, but each target gets newly constructed
		// Category objects, so no category instance is shared between targets.
		prj12.add(otherCat);
		otherCat.addFileTypesAllowed("All");
		otherCat.addFileFilter(FileFilters.ALLFILES);
		
		// Add the C/C++ file category.
		cCat = new Category(
				"C/C++ Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
				"Category.cfilesTip"), null); 	
		prj12.add(cCat);
		cCat.addFileTypesAllowed("C");
		cCat.addFileTypesAllowed("CPP");
		cCat.addFileFilter(FileFilters.C_CPPFILES);


		/**
		 * Define a project target and an icon for CPP library.  
		 */
		Target prj13 =
			new Target(
				Utils.sRes.getString("ProjectDefn.cpplib"),
				new ImageIcon(
					(targetClass == null ? (targetClass = loadClass("com.mathworks.toolbox.compiler.Target")) : targetClass).getResource(
						"/com/mathworks/toolbox/compiler/images/compiler_c++48.gif")),
				"cpplib", 0, "lib");
		p1.add(prj13); 
		Target.addTarget(prj13);
		
		// Add the exported function category. 
		Category cat2cpp = new Category(
				"Exported Function", 1, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.exportedTip"), null); 
		prj13.add(cat2cpp);
		cat2cpp.addFileTypesAllowed("MLEXES"); 
		cat2cpp.addFileFilter(FileFilters.MLEXES);

		// Add the other file category.
		otherCat = new Category(
				"Other Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.otherTip"), null); 
		prj13.add(otherCat);
		otherCat.addFileTypesAllowed("All");
		otherCat.addFileFilter(FileFilters.ALLFILES);
		
		// Add the C/C++ file category.
		cCat = new Category(
				"C/C++ Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.cfilesTip"), null); 		
		prj13.add(cCat);
		cCat.addFileTypesAllowed("C");
		cCat.addFileTypesAllowed("CPP");
		cCat.addFileFilter(FileFilters.C_CPPFILES);
		

		/**
		 * Define a project target and an icon for MATLAB library.  
		 */
		Target prj15 =
			new Target(
				Utils.sRes.getString("ProjectDefn.mlib"),
				new ImageIcon(
					(targetClass == null ? (targetClass = loadClass("com.mathworks.toolbox.compiler.Target")) : targetClass).getResource(
						"/com/mathworks/toolbox/compiler/images/clib.gif")),
				"mlib", 0, "mlib");
		Target.addTarget(prj15); 

		// Add the exported function category. 
		Category cat3 = new Category(
				"Exported Function", 1, 1,	1, false, 
				Utils.sRes.getString(
			"Category.exportedTip"), null); 
		prj15.add(cat3);
		cat3.addFileTypesAllowed("MLEXES"); 
		cat3.addFileFilter(FileFilters.MLEXES);

		// Add the other file category.
		otherCat = new Category(
				"Other Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.otherTip"), null); 
		prj15.add(otherCat);
		otherCat.addFileTypesAllowed("All");
		otherCat.addFileFilter(FileFilters.ALLFILES);
		
		// Add the C/C++ file category.
		cCat = new Category(
				"C/C++ Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.cfilesTip"), null); 		
		prj15.add(cCat);
		cCat.addFileTypesAllowed("C");
		cCat.addFileTypesAllowed("CPP");
		cCat.addFileFilter(FileFilters.C_CPPFILES);
		
		
		/**
		 * Define a project target and an icon for COM component.  
		 */
		Product p2 = new Product("MATLAB Builder for COM", "MATLAB_COM_Builder", null);
		p0.add(p2);

		Target prj21 =
			new Target(
				Utils.sRes.getString("ProjectDefn.com"),
				new ImageIcon(
					(targetClass == null ? (targetClass = loadClass("com.mathworks.toolbox.compiler.Target")) : targetClass).getResource(
						"/com/mathworks/toolbox/compiler/images/compiler_com48.gif")),
				"com", 1, "lib");
		p2.add(prj21);
		// Additional property 0 is set to "1.0" on each builder target (COM, Excel, .NET, Java)
		// and on none of the Compiler targets.
		prj21.setAdditionalProperty(0, "1.0");
		Target.addTarget(prj21);

		// Add the class category. 
		Category cat4 = new Category(
				"class", 1, Integer.MAX_VALUE,	Integer.MAX_VALUE, true, 
				Utils.sRes.getString(
			"Category.classTip"), null); 
		prj21.add(cat4);
		cat4.addFileTypesAllowed("MLEXES");		
		cat4.addFileFilter(FileFilters.MLEXES);
				
		// Add the other file category.
		otherCat = new Category(
				"Other Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.otherTip"), null); 
		prj21.add(otherCat);
		otherCat.addFileTypesAllowed("All");
		otherCat.addFileFilter(FileFilters.ALLFILES);
		
		// Add the C/C++ file category.
		Category cCat2 = new Category(
				"C/C++ Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.cfilesTip"), null); 
		prj21.add(cCat2);
		cCat2.addFileTypesAllowed("C");
		cCat2.addFileTypesAllowed("CPP");
		cCat2.addFileFilter(FileFilters.C_CPPFILES);
		
		
		/**
		 * Define a project target and an icon for EXCEL component.  
		 */
		Product p3 = new Product("MATLAB Builder for Excel", "MATLAB_Excel_Builder", null);
		p0.add(p3);

		Target prj22 =
			new Target(
				Utils.sRes.getString("ProjectDefn.excel"),
				new ImageIcon(
					(targetClass == null ? (targetClass = loadClass("com.mathworks.toolbox.compiler.Target")) : targetClass).getResource(
						"/com/mathworks/toolbox/compiler/images/compiler_excel48.gif")),
				"excel", 1, "lib");
		p3.add(prj22);
		prj22.setAdditionalProperty(0, "1.0");
		Target.addTarget(prj22);

		// Add the class category. 
		Category cat5 = new Category(
				"class", 1, Integer.MAX_VALUE,	1, true, 
				Utils.sRes.getString(
			"Category.classTip"), null); 
		prj22.add(cat5);
		cat5.addFileTypesAllowed("MLEXES");		
		cat5.addFileFilter(FileFilters.MLEXES);
				
		// Add the other file category.
		otherCat = new Category(
				"Other Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.otherTip"), null); 
		prj22.add(otherCat);
		otherCat.addFileTypesAllowed("All");
		otherCat.addFileFilter(FileFilters.ALLFILES);
		
		// Add the C/C++ file category.
		Category cCat3 = new Category(
				"C/C++ Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
			"Category.cfilesTip"), null); 
		prj22.add(cCat3);
		cCat3.addFileTypesAllowed("C");
		cCat3.addFileTypesAllowed("CPP");
		cCat3.addFileFilter(FileFilters.C_CPPFILES);
		
		
		/**
		 * Define a project target and an icon for Dot NET component.  
		 */
		Product p4 = new Product("BMATLAB Builder for dot Net", "MATLAB_Builder_for_dot_Net", null);
		p0.add(p4);

		Target prj23 =
			new Target(
				Utils.sRes.getString("ProjectDefn.dotnet"),
				new ImageIcon(
					(targetClass == null ? (targetClass = loadClass("com.mathworks.toolbox.compiler.Target")) : targetClass).getResource(
						"/com/mathworks/toolbox/compiler/images/compiler_net48.gif")),
				"dotnet", 1, "lib");
		p4.add(prj23);
		prj23.setAdditionalProperty(0, "1.0");
		Target.addTarget(prj23);

		// Add the class category. 
		Category cat6 = new Category("class", 1, Integer.MAX_VALUE,	Integer.MAX_VALUE, true, 
				Utils.sRes.getString(
			"Category.classTip"), null); 
		prj23.add(cat6);
		cat6.addFileTypesAllowed("MLEXES");		
		cat6.addFileFilter(FileFilters.MLEXES);
				
		// Add the other file category.
		otherCat = new Category("Other Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
				"Category.otherTip"), null); 
		prj23.add(otherCat);
		otherCat.addFileTypesAllowed("All");
		otherCat.addFileFilter(FileFilters.ALLFILES);
		
		// Add the C/C++ file category.
		Category cCat4 = new Category("C/C++ Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
				"Category.cfilesTip"), null); 
		prj23.add(cCat4);
		cCat4.addFileTypesAllowed("C");
		cCat4.addFileTypesAllowed("CPP");
		cCat4.addFileFilter(FileFilters.C_CPPFILES); 
		
		/**
		 * Define a project target and an icon for JAVA component.  
		 */
		Product p5 = new Product("MATLAB Builder for Java", "MATLAB_Builder_for_Java", null);
		p0.add(p5);
		
		Target prj24 =
			new Target(
				Utils.sRes.getString("ProjectDefn.java"),
				new ImageIcon(
					(targetClass == null ? (targetClass = loadClass("com.mathworks.toolbox.compiler.Target")) : targetClass).getResource(
						"/com/mathworks/toolbox/compiler/images/excel.gif")),
				"java", 1, "lib");
		p5.add(prj24);
		Target.addTarget(prj24);
		prj24.setAdditionalProperty(0, "1.0");
		
		// Add the class category. 
		Category cat7 = new Category(
				"class", 1, Integer.MAX_VALUE, Integer.MAX_VALUE, true, 
				Utils.sRes.getString(
				"Category.classTip"), null); 
		prj24.add(cat7);
		cat7.addFileTypesAllowed("MLEXES");		
		cat7.addFileFilter(FileFilters.MLEXES);
				
		// Add the other file category.
		otherCat = new Category(
				"Other Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
				"Category.otherTip"), null); 
		prj24.add(otherCat);
		otherCat.addFileTypesAllowed("All");
		otherCat.addFileFilter(FileFilters.ALLFILES);
		
		// Add the C/C++ file category.
		Category cCat5 = new Category(
				"C/C++ Files", 0, Integer.MAX_VALUE, 1, false, 
				Utils.sRes.getString(
				"Category.cfilesTip"), null); 
		prj24.add(cCat5);
		cCat5.addFileTypesAllowed("C");
		cCat5.addFileTypesAllowed("CPP");
		cCat5.addFileFilter(FileFilters.C_CPPFILES);
		
	}
    // Cached Target class used to look up the icon resources.
    static Class targetClass = null;
    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the lookup can sit
     * inside the constructor's expressions without a throws clause. The error carries only the
     * exception's message.
     */
    static Class loadClass(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
