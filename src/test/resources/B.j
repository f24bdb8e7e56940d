foo
bipush x
.class B
