package programs

/** The program-list view model base is app.programs.ProgramsViewModel. */
typealias AbstractProgramsViewModel = app.programs.ProgramsViewModel
