.class C
.method m()V
goto X
.end method
